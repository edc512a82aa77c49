/*
 * Asks for an unlock code of up to 12 characters and returns it when the form is accepted, or null
 * when it is cancelled.
 */
package com.alberia.webcamviewer;

public class UnlockForm
{
    private ScrollMenu	form = new ScrollMenu();

    public void show( int left, int top )
    {
        form.addHeading( "Authentication" );

        form.addLabel( "Enter unlock code" );
        form.addChoiceItem( "Enter unlock code", "", 12, 1026 );

        form.addLabel( "" );
        form.addOkButton();
        form.addCancelButton();

        form.layout( left, top );
    }

    public String getUnlockCode()
    {
        if(form.isAccepted())
            return	form.getChoiceText( 2 );
        return	null;
    }
}
