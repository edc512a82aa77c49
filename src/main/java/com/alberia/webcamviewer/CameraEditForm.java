/*
 * Edits a camera's name, URL, port, username and password in a scroll form, and copies the entered
 * text back into the Setting when the form is accepted. show stores the camera, builds the rows
 * and lays them out, so applyChanges has to run after show. show, buildForm and applyChanges all
 * replace the parent's versions, and the private form and camera fields here are separate from the
 * parent's.
 */
package com.alberia.webcamviewer;

import app.camera.TextLayout;

public class CameraEditForm extends CameraIdentityForm
{
    private ScrollMenu	form = new ScrollMenu();
    private Setting		camera;

    public CameraEditForm ()
    {
    }

    public void show( Setting camera, int left, int top )
    {
        this.camera = camera;
        buildForm();
	form.layout( left, top );
    }

    public void buildForm()
    {
        // With a null key the camera title becomes the heading. Whichever text is chosen is also
        // logged.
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
        form.addLabel( "Camera name" );
        form.addChoiceItem( "Camera name",				camera.title, 		    32,
                            1 );
        form.addLabel(	"URL: do NOT put http://" );
        form.addChoiceItem( "URL: do NOT put http://",	camera.url,	    128,
                            2049 );
        form.addLabel(	"Port" );
        form.addChoiceItem( "Port",					camera.port,	    	6,
                            2 );
        form.addLabel(	"Username" );
        form.addChoiceItem( "Username",				camera.username, 		32,
                            1 );
        form.addLabel(	"Password" );
        form.addChoiceItem( "Password",				camera.password, 		32,
                            5 );

        form.addOkButton();
        form.addCancelButton();
    }

    /**
     * modified is set on every accept, even when nothing was changed.
     */
    public boolean applyChanges( )
    {
        if ( form.isAccepted() )
        {
            camera.modified = true;
            // Choices sit at even indexes 2 to 10 because each one follows its label and the
            // heading takes index 0. Adding or removing a row before them shifts every index read
            // here.
            camera.title	= form.getChoiceText( 2 );
            camera.url	= form.getChoiceText( 4 );
            camera.port	= form.getChoiceText( 6 );
            camera.username	= form.getChoiceText( 8 );
            camera.password	= form.getChoiceText( 10 );
        }
        return	form.isAccepted();
    }
}
