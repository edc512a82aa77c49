package com.alberia.webcamviewer;

import app.camera.TextLayout;

public class CameraEditForm extends CameraIdentityForm
{
    private ScrollMenu	form2 = new ScrollMenu();
    private Setting		camera2;

    public CameraEditForm ()
    {
    }

    /**
     * Call once per instance. buildForm only appends items, and applyChanges reads fixed indices
     * that point at the first set.
     */
    public void show( Setting camera, int left, int top )
    {
        camera2 = camera;
        buildForm();
	form2.layout( left, top );
    }

    /**
     * Each add takes the next index from 0, so the choice items sit at 2, 4, 6, 8 and 10, as
     * applyChanges expects.
     */
    public void buildForm()
    {
        if ( camera2.key == null )
        {
            form2.addHeading( camera2.title );
            TextLayout.log( camera2.title );
        }
        else
        {
            form2.addHeading( camera2.key );
            TextLayout.log( camera2.key );
        }
        form2.addLabel( "Camera name" );
        form2.addChoiceItem( "Camera name",				camera2.title, 		    32,
                            1 );
        form2.addLabel(	"URL: do NOT put http://" );
        form2.addChoiceItem( "URL: do NOT put http://",	camera2.url,	    128,
                            2049 );
        form2.addLabel(	"Port" );
        form2.addChoiceItem( "Port",					camera2.port,	    	6,
                            2 );
        form2.addLabel(	"Username" );
        form2.addChoiceItem( "Username",				camera2.username, 		32,
                            1 );
        form2.addLabel(	"Password" );
        form2.addChoiceItem( "Password",				camera2.password, 		32,
                            5 );

        form2.addOkButton();
        form2.addCancelButton();
    }

    /**
     * modified is set on every accept, even when nothing was changed.
     */
    public boolean applyChanges( )
    {
        if ( form2.isAccepted() )
        {
            camera2.modified = true;
            camera2.title	= form2.getChoiceText( 2 );
            camera2.url	= form2.getChoiceText( 4 );
            camera2.port	= form2.getChoiceText( 6 );
            camera2.username	= form2.getChoiceText( 8 );
            camera2.password	= form2.getChoiceText( 10 );
        }
        return	form2.isAccepted();
    }
}
