/*
 * Edits a camera's name, ID and password in a scroll form, keeping the ID in the Setting's
 * username field. show has to run first, because it stores the camera, builds the rows and lays
 * them out. applyChanges then reads the choices back by position and copies them into the Setting
 * only when the form was accepted.
 */
package com.alberia.webcamviewer;

import app.camera.TextLayout;

public class CameraIdentityForm
{
    private ScrollMenu	form = new ScrollMenu();
    private Setting		camera;

    public CameraIdentityForm ()
    {
    }

    public void show( Setting camera, int left, int top )
    {
        this.camera		= camera;
        buildForm();
	form.layout( left, top );
    }

    public void buildForm()
    {
        // With no key, the title is used both as the heading and as the text that is logged.
        if ( camera.key == null )
        {
            form.addHeading( camera.title );
            TextLayout.log( camera.title );
        }
        else
        {
            form.addHeading( camera.key );
            TextLayout.log( camera.key );
        }
        form.addLabel(	"Camera name" );
        form.addChoiceItem( "Camera name",		camera.title, 			32,
                             1 );
        form.addLabel(	"Camera ID" );
        form.addChoiceItem( "Camera ID",		camera.username, 			32,
                             1 );
        form.addLabel(	"Password" );
        form.addChoiceItem( "Password",			camera.password, 			32,
                             5 );
        form.addOkButton();
        form.addCancelButton();
    }

    /**
     * The choices sit at 2, 4 and 6, after the heading and labels. username holds the camera ID.
     * modified is set on every accept.
     */
    public boolean applyChanges( )
    {
        if ( form.isAccepted() )
        {
            camera.modified     = true;
            camera.title		= form.getChoiceText( 2 );
            camera.username		= form.getChoiceText( 4 );
            camera.password		= form.getChoiceText( 6 );
        }
        return	form.isAccepted();
    }
}
