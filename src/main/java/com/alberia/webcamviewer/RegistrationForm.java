/*
 * Builds a registration form with name, email and password fields followed by four groups of
 * checkboxes. It listens to its own form so that each group behaves like radio buttons, and so
 * that choosing the terms item accepts the form. submitRegistration then snapshots the form into a
 * cookie, validates the text fields, turns each group into a numeric code and stores the result in
 * AppSettings. Every index used in this class depends on the exact order of rows in show.
 */
package com.alberia.webcamviewer;

import app.camera.AppSettings;

public class RegistrationForm implements ScrollMenu.CheckboxListener,
    ScrollMenu.ButtonListener
{

    public RegistrationForm()
    {

    }

    private ScrollMenu form = new ScrollMenu();

    /**
     * Stays null until submitRegistration runs. After that it holds the latest snapshot, even when
     * validation fails or the form was not accepted.
     */
    private RegisterDialogCookie cookie;

    public void show( RegisterDialogCookie initData )
    {
        // The form's left edge is 16 and its top is 100.
        int		height = 100;
        int		left =    16;

        String   empty = "";

        form.addHeading( "Software Registration" );

        form.addLabel( "" );

        // Row indexes: heading 0, blank label 1, then label and choice pairs, so the choices land
        // at 3, 5, 7, 9 and 11. RegisterDialogCookie reads the choices at these positions.
        form.addLabel( "Full Name (required)" );
        // With null initData every field starts empty and every checkbox starts unchecked.
        // Otherwise the earlier values are restored.
        form.addChoiceItem( "Full Name (required)",
            ( ( initData == null ) ? empty : initData.fullName ),
            256, 1 );

        form.addLabel(	"Email (required)" );
        form.addChoiceItem( "Email (required)",
            ( ( initData == null ) ? empty : initData.email ),
            256, 65 );

        form.addLabel(	"re-enter Email (required)" );
        form.addChoiceItem( "re-enter Email (required)",
            ( ( initData == null ) ? empty : initData.confirmEmail ),
            256, 65 );

        form.addLabel(	"Password (required)" );
        form.addChoiceItem( "Password (required)",
            ( ( initData == null ) ? empty : initData.password ),
            256, 4 );

        form.addLabel(	"re-enter Password (required)" );
        form.addChoiceItem( "re-enter Password (required)",
            ( ( initData == null ) ? empty : initData.confirmPassword ),
            256, 4 );

        form.addLabel(	"Gender" );
        // Gender boxes are at 13 and 14, income at 16 to 19, age at 21 to 25 and industry at 27 to
        // 33. Each group follows its own label row at 12, 15, 20 and 26.
        form.addCheckbox(	"Male",
            ( ( initData == null ) ? false : initData.male ) );
        form.addCheckbox(	"Female",
            ( ( initData == null ) ? false : initData.female ) );

        form.addLabel(	"Income" );
        form.addCheckbox(	"Less Than $35,000",
            ( ( initData == null ) ? false : initData.incomeUnder35k ) );
        form.addCheckbox(	"$35,000 - $50,000",
            ( ( initData == null ) ? false : initData.income35kTo50k ) );
        form.addCheckbox(	"$50,000 - $100,000",
            ( ( initData == null ) ? false : initData.income50kTo100k ) );
        form.addCheckbox(	"More Than $100,000",
            ( ( initData == null ) ? false : initData.incomeOver100k ) );

        form.addLabel(	"Age" );
        form.addCheckbox(	"0 - 18",
            ( ( initData == null ) ? false : initData.age0To18 ) );
        form.addCheckbox(	"19 - 30",
            ( ( initData == null ) ? false : initData.age19To30 ) );
        form.addCheckbox(	"31 - 40",
            ( ( initData == null ) ? false : initData.age31To40 ) );
        form.addCheckbox(	"41 - 50",
            ( ( initData == null ) ? false : initData.age41To50 ) );
        form.addCheckbox(	"50+",
            ( ( initData == null ) ? false : initData.age50Plus ) );

        form.addLabel(	"Industry" );
        form.addCheckbox(	"Residential",
            ( ( initData == null ) ? false : initData.industryResidential ) );
        form.addCheckbox(	"Business",
            ( ( initData == null ) ? false : initData.industryBusiness ) );
        form.addCheckbox(	"Retail",
            ( ( initData == null ) ? false : initData.industryRetail ) );
        form.addCheckbox(	"Construction",
            ( ( initData == null ) ? false : initData.industryConstruction ) );
        form.addCheckbox(	"Government and Public Safety",
            ( ( initData == null ) ? false : initData.industryGovernment ) );
        form.addCheckbox(	"Friends and Family Interaction",
            ( ( initData == null ) ? false : initData.industryFriends ) );
        form.addCheckbox(	"Educational Institute",
            ( ( initData == null ) ? false : initData.industryEducational ) );

        // The divider takes index 34, the text field 35 and the terms item 36.
        form.addDivider();
        form.addTextField(	"http://www.vendor.example/tos.html",
            "http://www.vendor.example/tos.html" );
        // No OK button is added. Instead, choosing this item at index 36 sets the form accepted in
        // buttonAction.
        form.addActionItem(	"Accept Terms of Service" );

        // Both listeners have to be attached before layout so that checkbox and button presses
        // reach checkAction and buttonAction.
        form.addCheckboxListener( this );
        form.addButtonListener( this );

        form.layout( left, height );

    }

    // first and last bound the toggle group
    private void toggleGroup( ScrollMenu menu, int first, int last, int newItem )
    {

        // When the changed box is now checked, every other box in first..last is unchecked. When
        // the user unchecked it, it is checked again, so a group that has a selection always keeps
        // exactly one. Example: with 22 checked, clicking 24 leaves only 24 checked, and clicking
        // 24 again keeps it checked.
        if ( menu.isCheckboxChecked( newItem ) == true )
        {
            for ( int index = first; index <= last ; index ++ )
                if ( index != newItem )
                    menu.setCheckboxState( index, false );
        }
        else
            menu.setCheckboxState( newItem, true );
    }

    public void checkAction( ScrollMenu menu, int index )
    {
        // Any index in a group passes that group's bounds. Other indexes, such as the label rows,
        // are ignored.
        switch ( index )
        {

            // gender
            case 13:
                toggleGroup( menu, 13,
                14, index );
                break;

            case 14:
                toggleGroup( menu, 13,
                14, index );
                break;

            // income
            case 16:
                toggleGroup( menu, 16,
                19, index );
                break;

            case 17:
                toggleGroup( menu, 16,
                19, index );
                break;

            case 18:
                toggleGroup( menu, 16,
                19, index );
                break;

            case 19:
                toggleGroup( menu, 16,
                19, index );
                break;

            // age
            case 21:
                toggleGroup( menu, 21,
                25, index );
                break;

            case 22:
                toggleGroup( menu, 21,
                25, index );
                break;

            case 23:
                toggleGroup( menu, 21,
                25, index );
                break;

            case 24:
                toggleGroup( menu, 21,
                25, index );

                break;

            case 25:
                toggleGroup( menu, 21,
                25, index );
                break;

            // industry
            case 27:
                toggleGroup( menu, 27,
                33, index );
                break;

            case 28:
                toggleGroup( menu, 27,
                33, index );
                break;

            case 29:
                toggleGroup( menu, 27,
                33, index );
                break;

            case 30:
                toggleGroup( menu, 27,
                33, index );
                break;

            case 31:
                toggleGroup( menu, 27,
                33, index );
                break;

            case 32:
                toggleGroup( menu, 27,
                33, index );
                break;

            case 33:
                toggleGroup( menu, 27,
                33, index );
                break;
        }
    }

    public void buttonAction( ScrollMenu menu, int index )
    {
        switch ( index )
        {
            // accept terms of service
            case 36:
                // Marks the form accepted without closing it. submitRegistration checks this flag.
                form.setAccepted( true );
                break;
        }
    }

    public RegisterDialogCookie getCookie()
    {
        // Returns null before the first submitRegistration.
        return cookie;
    }

    //returns error message # or 0 for success
    public int submitRegistration()
    {

        // The snapshot is taken before the accepted check, so the cookie reflects the form
        // whatever the result.
        cookie = new RegisterDialogCookie();

        if ( form.isAccepted() )
        {
            // Checks run in a fixed order and the first failure decides the code: empty name 5,
            // empty password 3, empty email 4, emails differ 1, passwords differ 2. For example,
            // an empty name with mismatched emails returns 5.
            if ( cookie.fullName.length() <= 0 )
                return 5;

            if ( cookie.password.length() <= 0 )
                return 3;

            if ( cookie.email.length() <= 0 )
                return 4;

            // The comparison is exact, so the two entries must match in case and spacing.
            if ( cookie.email.compareTo( cookie.confirmEmail ) != 0 )
                return 1;

            if ( cookie.password.compareTo( cookie.confirmPassword ) != 0 )
                return 2;


            AppSettings.RegistrationCookie	registration = new AppSettings.RegistrationCookie();

            registration.fullName		= cookie.fullName;
            registration.password		= cookie.password;
            registration.email			= cookie.email;
            // In each group the first checked box in display order decides the code, numbered from
            // 1, and -1 means none was checked. toggleGroup normally leaves at most one checked.
            if ( cookie.male )
                registration.gender = 1;
            else
                if ( cookie.female )
                    registration.gender = 2;
                else
                    registration.gender = -1;

            if ( cookie.incomeUnder35k )
                registration.income = 1;
            else
                if ( cookie.income35kTo50k )
                    registration.income = 2;
                else
                    if ( cookie.income50kTo100k )
                        registration.income = 3;
                    else
                        if ( cookie.incomeOver100k )
                            registration.income = 4;
                        else
                            registration.income = -1;

            // Example: with "31 - 40" checked, age becomes 3.
            if ( cookie.age0To18 )
                registration.age = 1;
            else
                if ( cookie.age19To30 )
                    registration.age = 2;
                else
                    if ( cookie.age31To40 )
                        registration.age = 3;
                    else
                        if ( cookie.age41To50 )
                            registration.age = 4;
                        else
                            if ( cookie.age50Plus )
                                registration.age = 5;
                            else
                                registration.age = -1;

            // The industry codes run from 1 for Residential to 7 for Educational Institute.
            if ( cookie.industryResidential )
                registration.industry = 1;
            else
                if ( cookie.industryBusiness )
                    registration.industry = 2;
                else
                    if ( cookie.industryRetail )
                        registration.industry = 3;
                    else
                        if ( cookie.industryConstruction )
                            registration.industry = 4;
                        else
                            if ( cookie.industryGovernment )
                                registration.industry = 5;
                            else
                                if ( cookie.industryFriends )
                                    registration.industry = 6;
                                else
                                    if ( cookie.industryEducational )
                                        registration.industry = 7;
                                    else
                                        registration.industry = -1;

            // The settings are saved only after every check has passed.
            AppSettings.getInstance().setRegistration(registration);

            return 0;

        }
        else
        {
            // 6 means the terms item was never chosen, so the form was not accepted.
            return 6;
        }

    }

    /**
     * An inner class, so it reads the enclosing form. The private constructor means only
     * RegistrationForm creates it.
     */
    public class RegisterDialogCookie
    {
        String	fullName;

        String	email;

        String	confirmEmail;

        String	password;

        String	confirmPassword;

        boolean male;

        boolean female;

        boolean incomeUnder35k;

        boolean income35kTo50k;

        boolean income50kTo100k;

        boolean incomeOver100k;

        boolean age0To18;

        boolean age19To30;

        boolean age31To40;

        boolean age41To50;

        boolean age50Plus;

        boolean industryResidential;

        boolean industryBusiness;

        boolean industryRetail;

        boolean industryConstruction;

        boolean industryGovernment;

        boolean industryFriends;

        boolean industryEducational;

        private RegisterDialogCookie()
        {

            // Reads each value once, when the cookie is built. Later edits to the form do not
            // change it.
            fullName			= form.getChoiceText( 3 );
            email				= form.getChoiceText( 5 );
            confirmEmail		= form.getChoiceText( 7 );
            password			= form.getChoiceText( 9 );
            confirmPassword		= form.getChoiceText( 11 );

            // Checkbox indexes match the groups toggled in checkAction.
            male					= form.isCheckboxChecked( 13 );
            female					= form.isCheckboxChecked( 14 );
            incomeUnder35k			= form.isCheckboxChecked( 16 );
            income35kTo50k			= form.isCheckboxChecked( 17 );
            income50kTo100k			= form.isCheckboxChecked( 18 );
            incomeOver100k			= form.isCheckboxChecked( 19 );

            age0To18				= form.isCheckboxChecked( 21 );
            age19To30				= form.isCheckboxChecked( 22 );
            age31To40				= form.isCheckboxChecked( 23 );
            age41To50				= form.isCheckboxChecked( 24 );
            age50Plus				= form.isCheckboxChecked( 25 );

            industryResidential		= form.isCheckboxChecked( 27 );
            industryBusiness		= form.isCheckboxChecked( 28 );
            industryRetail			= form.isCheckboxChecked( 29 );
            industryConstruction	= form.isCheckboxChecked( 30 );
            industryGovernment		= form.isCheckboxChecked( 31 );
            industryFriends			= form.isCheckboxChecked( 32 );
            industryEducational		= form.isCheckboxChecked( 33 );
        }
    }

}
