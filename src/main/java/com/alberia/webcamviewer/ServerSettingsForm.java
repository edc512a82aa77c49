/*
 * Edits the server URL and port stored in AppSettings. show builds the form and lays it out.
 * saveFields then writes back only the values that differ and returns true only when the form was
 * accepted and at least one setting changed.
 */
package com.alberia.webcamviewer;

import app.camera.AppSettings;

public class ServerSettingsForm
{
    private ScrollMenu	form = new ScrollMenu();

    public void show( int left, int top )
    {

        buildForm();
        form.layout( left, top );
    }

    public void buildForm()
    {
        form.addHeading( "Server Settings" );

        form.addLabel(	"URL: do NOT put http://" );

        String url = AppSettings.getServerUrl();
        form.addChoiceItem( "URL: do NOT put http://",	url,	    		128,
                            2049 );

        form.addLabel(	"Port" );

        String port = AppSettings.getServerPort();
        form.addChoiceItem( "Port",					port,	    	6,
                            2 );

        form.addOkButton();
        form.addCancelButton();
    }

    public boolean saveFields()
    {
        // form values are returned as strings

        if ( form.isAccepted() )
        {
            // set when a value differs from the stored setting
            boolean changed = false;

            // The choices are at 2 and 4, after the heading and their labels. The comparison is
            // exact, so a difference only in case or spacing still counts as a change.
            String url = form.getChoiceText( 2 );
            String currentDomain = AppSettings.getServerUrl();
            if (url.compareTo(currentDomain) != 0)
            {
                AppSettings.setServerUrl(url);
                changed = true;
            }

            String port = form.getChoiceText( 4 );
            String currentPort = AppSettings.getServerPort();
            if (port.compareTo(currentPort) != 0)
            {
                AppSettings.setServerPort(port);
                changed = true;
            }

            return changed;
        }

        return form.isAccepted();
    }
}
