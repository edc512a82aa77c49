package com.alberia.webcamviewer;

import app.camera.TextLayout;

/**
 * The heading and each label also take an index from 0, so the choice items sit at 2, 4, 6, 8 and
 * 10.
 */
public class NvrEditForm
{
    private ScrollMenu	form		= new ScrollMenu();

    private CameraConfig config;

    private boolean hasOldName;

    public NvrEditForm()
    {

    }

    /**
     * Show a new edit form for the camera.
     * @param config The camera configuration record.
     * @param left The left position of the screen.
     * @param top The top position of the screen.
     */
    public void show(CameraConfig config, int left, int top )
    {
        // Call once per instance. buildForm only appends, so a second call would add a second set
        // after the first.
        this.config = config;
        buildForm();
        form.layout( left, top );
    }

    /**
     * Build the form.
     */
    public void buildForm()
    {
        // hasOldName records which heading was used and decides what applyChanges returns.
        if ( config.oldName == null )
        {
            hasOldName = false;
            form.addHeading( config.name );
            TextLayout.log( config.name );
        }
        else
        {
            hasOldName = true;
            form.addHeading( config.oldName );
            TextLayout.log( config.oldName );
        }
        form.addLabel( "NVR/DVR name" );
        form.addChoiceItem( "NVR/DVR name",				    config.name, 		    32,
                            1 );
        form.addLabel(	"URL: do NOT put http://" );
        form.addChoiceItem( "URL: do NOT put http://",	config.url,	    		128,
                            2049 );
        form.addLabel(	"Port" );
        form.addChoiceItem( "Port",					config.port,	    	6,
                            2 );

        form.addLabel(	"Username" );
        form.addChoiceItem( "Username",				config.username, 		32,
                            1 );
        form.addLabel(	"Password" );
        form.addChoiceItem( "Password",				config.password, 		32,
                            5 );

        form.addOkButton();
        form.addCancelButton();
    }

    /**
     * Accept the changes made.
     * @return False if the form was not accepted; otherwise true, or with an
     * alternate name only whether a value changed.
     */
    public boolean applyChanges( )
    {
        if ( form.isAccepted() )
        {
            boolean changed = false;

            // configured is set on every accept, even when no field differs.
            config.configured = true;

            // compareTo throws if the stored value is null. create() starts every compared field
            // as an empty string.
            String name = form.getChoiceText( 2 );
            if ( name.compareTo(config.name) != 0)
            {
                config.name = name;
                changed = true;
            }

            String url = form.getChoiceText( 4 );
            if (url.compareTo(config.url) != 0)
            {
                config.url = url;
                changed = true;
            }

            String port = form.getChoiceText( 6 );
            if (port.compareTo(config.port) != 0)
            {
                config.port = port;
                changed = true;
            }

            String username = form.getChoiceText(8);
            if (username.compareTo(config.username) != 0)
            {
                config.username = username;
                changed = true;
            }

            String password = form.getChoiceText(10);
            if (password.compareTo(config.password) != 0)
            {
                config.password = password;
                changed = true;
            }

            // without an old name an accepted form always counts as changed
            if (hasOldName == true)
            {
                return changed;
            }
            return true;
        }
        return form.isAccepted();
    }
}
