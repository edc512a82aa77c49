/*
 * Shows a form that asks for an activation code, and returns the typed code once the user accepts
 * it, or null when the form is cancelled.
 */
package com.alberia.webcamviewer;

public class ActivationDialog
{
    private ScrollMenu	form = new ScrollMenu();

    public void show( int left, int top )
    {
        form.addHeading( "Software activation" );
        form.addLabel( "" );
        form.addLabel( "Insert activation code" );
        form.addChoiceItem( "Activation code", "", 256, 1 );

        form.addLabel( "" );
        form.addOkButton();
        form.addCancelButton();

        form.layout( left, top );
    }

    public String getActivationCode()
    {
        if(form.isAccepted())
            return	form.getChoiceText( 3 );
        return	null;
    }
}
