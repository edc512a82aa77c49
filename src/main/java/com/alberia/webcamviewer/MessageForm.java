/*
 * Shows a title and a message at the fixed position (2, 100) with OK and Cancel buttons.
 * wasConfirmed reports whether the form was accepted.
 */
package com.alberia.webcamviewer;

public class MessageForm
{
   private ScrollMenu	form		= new ScrollMenu();

   public MessageForm()
   {
   }

   public void show (String title, String message)
   {
       form.addHeading(title);

       form.addTextBlock(message);

       form.addOkButton();
       form.addCancelButton();

       form.layout(2, 100);
   }

   public boolean wasConfirmed()
   {
       return form.isAccepted();
   }
}
