/*
 * Runs a menu screen for managing cameras and NVR/DVR recorders on a stack of MenuState objects
 * held by a ScrollMenu2 display. init builds the menus and pushes the root menu, and onReady then
 * handles registration or session setup before running the display. menuEvent routes each
 * selection by which menu is on top and which label was picked. Edits work on the camera or DVR
 * selected in the CameraRegistry singleton, and add flows keep a pending draft there. Server
 * changes go through runNetworkTask. On success the registry is updated, menu labels are patched
 * in place and AppSettings is saved.
 */
package app.camera;

import app.context.GameContext;
import app.menu.MenuItem;
import app.menu.MenuState;
import ui.BitmapFont;
import ui.Painter;

import com.alberia.webcamviewer.ActivationDialog;
import com.alberia.webcamviewer.CameraConfig;
import com.alberia.webcamviewer.ConnectionSettings;
import com.alberia.webcamviewer.MessageForm;
import com.alberia.webcamviewer.RegistrationForm;
import com.alberia.webcamviewer.ScrollMenu2;
import com.alberia.webcamviewer.Setting;
import com.alberia.webcamviewer.UnlockForm;
import com.alberia.webcamviewer.WebCamViewer;

import java.util.Enumeration;
import java.util.Vector;

public class CameraMenuScreen extends SoftKeyScreen implements RequestCallback{
	
	/**
	 * Built in the constructor with this screen as owner. It lays out and draws the menus, and it
	 * picks each menu's mode against rootMenu.
	 */
	private MenuBar view;
	
	private String menuName;
	
	/**
	 * Menu stack: open* methods push onto it and goBack pops from it. buildMenus and most handlers
	 * dereference it, so it must be set before they run.
	 */
	private ScrollMenu2 display;
	
	/**
	 * Bottom of the stack. menuEvent compares menus by identity, so each field must keep the same
	 * instance that was pushed.
	 */
	private MenuState rootMenu;
	private MenuState viewCameraMenu;
	private MenuState viewNvrCamerasMenu;
	private MenuState addCameraMenu;
	private MenuState setupNvrMenu;
	@SuppressWarnings("unused")
	private MenuState setupSiteMenu;
	private MenuState cameraEditMenu;
	private MenuState cameraEditWebcamMenu;
	private MenuState nvrEditMenu;
	@SuppressWarnings("unused")
	private MenuState siteEditMenu;
	private MenuState addCameraEditMenu;
	private MenuState addWebcamMenu;
	private MenuState addNvrMenu;
	@SuppressWarnings("unused")
	private MenuState addSiteMenu;
	private MenuState nvrListMenu;
	private MenuState viewSiteCameraMenu;
	private MenuState viewSiteListMenu;
	private MenuState viewSiteEditMenu;
	private MenuState viewSiteSetupMenu;
	private MenuState siteCamerasMenu;
	
	private MenuState cameraModelsMenu;
	private MenuState nvrModelsMenu;
	
	/**
	 * Records which list to reopen after the screen is rebuilt on return from the camera view (1
	 * to 4, read in openRootMenu). Its values are separate from the ACTION_ codes. Being static,
	 * it is shared by every instance of this screen.
	 */
	private static int pendingAction = 0;

	/**
	 * Codes for runAction, passed unchanged through runIfSubscribed and runIfLicensed once the
	 * license checks allow the action.
	 */
	private final int ACTION_SHOW_CAMERAS = 0;
	private final int ACTION_ADD_CAMERA = 1;
	private final int ACTION_ADD_SITE = 2;
	 
	private final int ACTION_SHOW_NVRS = 3;
	private final int ACTION_SETUP_SITE = 4;
	private final int ACTION_ADD_NVR = 5;
	private final int ACTION_SETUP_NVR = 6;
	
	private final int ACTION_SHOW_SITES = 7;
	 
	private final int ACTION_ADD_WEBCAM = 8;
	
	/**
	 * True means the list menu must be rebuilt from the registry the next time it opens. Each
	 * open* method clears its own flag after rebuilding.
	 */
	private boolean cameraListDirty;
	private boolean nvrListDirty;
	private boolean siteListDirty;
	private boolean addMenuDirty;
	private boolean nvrAddMenuDirty;
	/**
	 * Index just past the fixed "Add Camera" and "Add Webcam" entries, 2 after a rebuild. New
	 * cameras are inserted there so they sit directly under those entries.
	 */
	private int addIndex;

	public CameraMenuScreen()
	{
		// Every flag starts true, so the first open of each list builds it from the registry.
		cameraListDirty = true;
		nvrListDirty = true;
		siteListDirty = true;
		addMenuDirty = true;
		nvrAddMenuDirty = true;
		
		view = new MenuBar(this);
	}
	
	ScrollMenu2 getDisplay()
	{
		return display;
	}
	
	void setDisplay(ScrollMenu2 sdisplay)
	{
		display = sdisplay;
	}
	
	String getMenuName()
	{
		return menuName;
	}
	
	/**
	 * The base class takes the new size first so that relayoutMenu works from the updated screen
	 * dimensions.
	 */
	public boolean resize(int width, int height)
	{
		super.resize(width, height);
		view.relayoutMenu();
		return true;
	}
	
	/**
	 * display is cleared and buildMenus then pops and pushes on display, so layoutMenu must leave
	 * a display set (setDisplay is the setter) before buildMenus runs. The switch then reopens the
	 * list that pendingAction names on top of the fresh root.
	 */
	private void openRootMenu(int id)
	{
		display = null;
		view.layoutMenu(id);
		buildMenus();
		
		// reopen the list that was shown before switching to the camera view
		switch(pendingAction)
		{ 
			case 1:
				openViewCameraMenu();
				break;
			case 2: 
				openViewNvrCameras();
				break;
			case 3:
				openCameraEditList();
				break;
			case 4:
				openViewSiteSetup();
				break;
			default:
				break;
		}
		// Cleared so the list is reopened only once per return from the camera view.
		pendingAction = 0;
	}
	
	/**
	 * Loads the splash that destroyPre unloads, then builds the root menu.
	 */
	public void init(int screenId, GameContext cxt)
	{
		view.loadImages(screenId, cxt);
		viewer.loadSplash();
		viewer.loadIcon();
		openRootMenu(3);
	}
	
	public void destroyPre(int screenId)
	{
		viewer.unloadSplash();
	}
	
	public boolean paint(Painter painter)
	{
		// Draws one frame over the whole screen; the menu contents come from the MenuBar.
		view.drawItemFrame(painter, 0, 0, screenWidth, screenHeight, false);
		return true;
	}
	
	public boolean tick()
	{
		// The base tick runs even when there is no view.
		if(view != null)view.tick();
		return super.tick();
	}
	
	/**
	 * The base class gets the event first and ends handling if it consumes it. data is cast to
	 * MenuItem for every event that reaches this point, and the method returns true whenever the
	 * base class does not consume the event.
	 */
	public boolean menuEvent(int event, int param, Object data)
	{
		if(super.menuEvent(event, param, data))return true;
		
		String menuLabel = ((MenuItem)data).getLabel();
		
		// Handlers below compare this by identity against the menu fields to find which menu the
		// selection came from.
		MenuState menu = display.currentMenu();
		
		switch (event)
		{
			// Selections: the if/else chain picks the branch for the menu on top of the stack.
			case 0:
				if(menu == rootMenu)
				{
					// Each root action here runs only while the trial is active. Otherwise the
					// selection is ignored.
					if (menuLabel == "View Camera" && AppSettings.getInstance().isTrialActive()) {
						runAction(ACTION_SHOW_CAMERAS);
					}
					if (menuLabel == "Setup Camera" && AppSettings.getInstance().isTrialActive()) {
						// ACTION_SETUP_SITE maps in runAction to openAddCameraMenu, so this opens
						// the camera setup list once the license checks pass.
						runIfSubscribed(ACTION_SETUP_SITE);
					}
					if (menuLabel == "Setup NVR/DVR" && AppSettings.getInstance().isTrialActive()) {
						// ACTION_SHOW_NVRS maps in runAction to openAddNvrMenu, which shows the
						// setup list of recorders.
						runIfSubscribed(ACTION_SHOW_NVRS);
					}
					if (menuLabel == "Setup Site" && AppSettings.getInstance().isTrialActive()) {
						runIfSubscribed(ACTION_SHOW_SITES);
					}
					if (menuLabel == "View NVR/DVR" && AppSettings.getInstance().isTrialActive()) {
						showAlert("Please contact sales@vendor.example or (555) 010-0100 to enable this feature");
					}
					if (menuLabel == "View Site") {
						if (!AppSettings.getInstance().isTrialActive()) {
							return true;
						}
						runAction(ACTION_ADD_WEBCAM);
					}
					
					if (menuLabel == "Help & About")
					{
						// Switches to context 3, then refreshDisplay resets the menu.
						GameContext.switchTo(3);
						refreshDisplay();
					}
					
					if (menuLabel == "Exit") 
					{
						// viewer.exit runs only after the user confirms the prompt.
						if (showConfirm("Exit?"))
						{
							viewer.exit();
						}
					}
					
					if (menuLabel == "Logging")
					{
						GameContext.switchTo(5);
						refreshDisplay();
					}
					
					if (menuLabel == "Reset RMS")
					{
						AppSettings.reset(WebCamViewer.getInstance());
					}
				}
				else if(menu == this.viewCameraMenu)
				{
					if (menuLabel == "Add Camera")
					{
						startAddCamera();
					}
					else if (menuLabel == "Add Webcam")
					{
						startAddWebcam();
					}
					else if (menuLabel == "Back")
					{
						goBack();
					}
					else
					{
						// Menu labels are camera titles, and the registry looks cameras up by
						// title. A label with no matching camera does nothing.
						Setting cam = CameraRegistry.getInstance().getCamera(menuLabel);
						if (cam != null)
						{
							// The selected camera serves every edit, add, delete and view path.
							CameraRegistry.getInstance().setSelectedCamera(cam);
							GameContext.switchTo(4);
							// Value 1 makes openRootMenu reopen the standalone camera list through
							// openViewCameraMenu when this screen is rebuilt.
							pendingAction = 1;
							refreshDisplay();
						}
					}
				}
				else if(menu == viewNvrCamerasMenu)
				{
					if (menuLabel == "Back")
					{
						// Both selections are cleared so the next list or edit starts without a
						// stale camera or recorder.
						CameraRegistry.getInstance().setSelectedCamera(null);
						CameraRegistry.getInstance().setSelectedDvr(null);
						goBack();
					}
					else
					{
						Setting cam = CameraRegistry.getInstance().getCamera(menuLabel);
						if (cam != null)
						{
							CameraRegistry.getInstance().setSelectedCamera(cam);
							GameContext.switchTo(4);
							// Value 2 reopens openViewNvrCameras. That list is filtered by the
							// selected DVR, which stays set because only Back clears it.
							pendingAction = 2;
							refreshDisplay();
						}
					}
				}
				else if(menu == viewSiteSetupMenu)
				{
					if (menuLabel == "Back")
					{
						CameraRegistry.getInstance().setSelectedCamera(null);
						CameraRegistry.getInstance().setSelectedDvr(null);
						goBack();
					}
					else
					{
						Setting cam = CameraRegistry.getInstance().getCamera(menuLabel);
						if (cam != null)
						{
							CameraRegistry.getInstance().setSelectedCamera(cam);
							GameContext.switchTo(4);
							// Value 4 reopens the site camera list through openViewSiteSetup.
							pendingAction = 4;
							refreshDisplay();
						}
					}
				}
				else if(menu == viewSiteEditMenu)
				{
					if (menuLabel == "Back")
					{
						CameraRegistry.getInstance().setSelectedCamera(null);
						CameraRegistry.getInstance().setSelectedDvr(null);
						goBack();
					}
					else
					{
						Setting cam = CameraRegistry.getInstance().getCamera(menuLabel);
						if (cam != null)
						{
							CameraRegistry.getInstance().setSelectedCamera(cam);
							GameContext.switchTo(4);
							// Value 3 reopens the recorder's camera list through
							// openCameraEditList.
							pendingAction = 3;
							refreshDisplay();
						}
					}
				}
				else if(menu == viewSiteCameraMenu)
				{
					if (menuLabel == "View Camera")
					{
						this.openViewSiteSetup();
					}
					if (menuLabel == "View NVR/DVR")
					{
						this.openSiteCameraList();
					}
					if (menuLabel == "Back")
					{
						goBack();
					}
				}
				else if(menu == this.siteCamerasMenu)
				{
					if (menuLabel == "Back")
					{
						CameraRegistry.getInstance().setSelectedDvr(null);
						goBack();
					}
					else
					{
						// Labels here are DVR names. Selecting one makes it the selected DVR,
						// which openCameraEditList then filters by.
						CameraConfig site = CameraRegistry.getInstance().getDvr(menuLabel);
						if (site != null)
						{
							CameraRegistry.getInstance().setSelectedDvr(site);
							openCameraEditList();
						}
					}
				}
				else if(menu == this.viewSiteListMenu)
				{
					if (menuLabel == "Back")
					{
						CameraRegistry.getInstance().setPendingEditPreset(null);
						goBack();
					}
					else
					{
						ConnectionSettings site = CameraRegistry.getInstance().getPreset(menuLabel);
						if (site != null)
						{
							// The chosen preset is kept as the pending edit preset before the site
							// menu opens. Back clears it again.
							CameraRegistry.getInstance().setPendingEditPreset(site);
							openViewSiteCameraMenu();
						}
					}
				}
				else if(menu == this.nvrListMenu)
				{
					if (menuLabel == "Back")
					{
						CameraRegistry.getInstance().setSelectedDvr(null);
						goBack();
					}
					else
					{
						CameraConfig nvr = CameraRegistry.getInstance().getDvr(menuLabel);
						if (nvr != null)
						{
							// The selection must be set before openViewNvrCameras, which reads the
							// selected DVR to filter the cameras.
							CameraRegistry.getInstance().setSelectedDvr(nvr);
							openViewNvrCameras();
						}
					}
				}
				else if(menu == this.addCameraMenu)
				{
					if (menuLabel == "Back")
					{
						goBack();
					} 
					else if (menuLabel == "Add Camera")
					{
						startAddCamera();
					}
					else if (menuLabel == "Add Webcam")
					{
						startAddWebcam();
					}
					else
					{
						Setting cam = CameraRegistry.getInstance().getCamera(menuLabel);
						if (cam != null)
						{
							CameraRegistry.getInstance().setSelectedCamera(cam);
							// openCameraEdit copies the title into key, which the Delete and Apply
							// handlers use to find this camera's menu items.
							openCameraEdit();
						}
					}
				}
				else if(menu == this.setupNvrMenu)
				{
					if (menuLabel == "Back")
					{
						goBack();
					}
					else if (menuLabel == "Add NVR/DVR")
					{
						startAddNvr();
					}
					else
					{
						CameraConfig nvr = CameraRegistry.getInstance().getDvr(menuLabel);
						TextLayout.log("Trying to edit " + menuLabel + " " + nvr);
						if (nvr != null)
						{
							CameraRegistry.getInstance().setSelectedDvr(nvr);
							openNvrEdit();
						}
					}
				}
				else if(menu == this.cameraEditMenu || menu == this.cameraEditWebcamMenu)
				{
					Setting cam;
					ScrollMenu2 mgr = display;
					MenuState state = mgr.currentMenu();
					// The model entry is matched by its id and not its label, because
					// updateCameraModelLabel rewrites that label to show the chosen model.
					int itemId = state.getSelectedItem().getItemId();
					
					if (menuLabel == "Back")
					{
						CameraRegistry.getInstance().setSelectedCamera(null);
						goBack();
					}
					else if (menuLabel == "Settings")
					{
						cam = CameraRegistry.getInstance().getSelectedCamera();
						// runPanel returns true when the user accepted changes. Only then is the
						// title rebuilt from the possibly renamed camera.
						if (runPanel(cam))
						{
							if (cam.webcam)
							{
								cameraEditWebcamMenu.setTitle("Editing: " + cam.title);
							}
							else
							{
								cameraEditMenu.setTitle("Editing: " + cam.title);
							}
						}
						// Runs whether or not the panel was accepted, so the header shows the
						// current menu title.
						refreshMenuName();
					}
					else if (itemId == "Camera Model".hashCode())
					{
						populateCameraModels(CameraRegistry.getInstance().getSelectedCamera(), false);
					}
					else if (menuLabel == "Delete")
					{
						if (showConfirm("Are you sure?"))
						{
							cam = CameraRegistry.getInstance().getSelectedCamera();
							
							// The server delete is keyed by key, the title the camera had when
							// editing opened. Local state changes only if the request succeeds.
							if (runNetworkTask(new DeleteCameraTask(cam.key)))
							{
								CameraRegistry.getInstance().removeCamera(cam);
								CameraRegistry.getInstance().setSelectedCamera(null);
								
								// Menu labels still hold the title that key saved. The loop
								// removes the first item whose label equals key and stops, since
								// only one is expected per menu.
								int i=0;
								int max = viewCameraMenu.getItemCount();
								MenuItem mi;
								while (i < max)
								{
									mi = viewCameraMenu.getItem(i);
									if (mi.getLabel().compareTo(cam.key) == 0)
									{
										viewCameraMenu.removeItem(mi);
										break;
									}
									i++;
								}
								i = 0;
								max = addCameraMenu.getItemCount();
								while (i < max)
								{
									mi = addCameraMenu.getItem(i);
									if (mi.getLabel().compareTo(cam.key) == 0)
									{
										addCameraMenu.removeItem(mi);
										break;
									}
									i++;
								}
								
								// Saves the settings, then goBack pops the edit menu.
								AppSettings.getInstance().saveSettings(true);
								goBack();
							}
						}
					}
					else if (menuLabel == "Apply Changes")
					{
						cam = CameraRegistry.getInstance().getSelectedCamera();

						// A non-null result is a message for the user. Returning early keeps the
						// edit menu open with the unsaved edits.
						String m = CameraRegistry.getInstance().validateCamera(cam);
						if (m != null)
						{
							showQuickMessage(m);
							return true;
						}

						if (runNetworkTask(new ModifyCameraTask()))
						{
							// The registry is renamed only after the server accepts the change.
							// The loops below then relabel the item whose label still equals the
							// old title saved in key.
							CameraRegistry.getInstance().renameCamera(cam);
							
							int i=0;
							int max = viewCameraMenu.getItemCount();
							MenuItem mi;
							while (i < max)
							{
								mi = viewCameraMenu.getItem(i);
								if (mi.getLabel().compareTo(cam.key) == 0)
								{
									mi.setLabel(cam.title);
									break;
								}
								i++;
							}
							i = 0;
							max = addCameraMenu.getItemCount();
							while (i < max)
							{
								mi = addCameraMenu.getItem(i);
								if (mi.getLabel().compareTo(cam.key) == 0)
								{
									mi.setLabel(cam.title);
									break;
								}
								i++;
							}
							
							AppSettings.getInstance().saveSettings(true);
							// Two pops: one leaves the edit menu, one leaves the list it was
							// opened from.
							goBack();
							goBack();
						}
					}
				}
				else if(menu == this.nvrEditMenu)
				{
					CameraConfig camDvr;
					ScrollMenu2 mgr = display;
					MenuState state = mgr.currentMenu();
					int itemId = state.getSelectedItem().getItemId();
					
					if (menuLabel == "Back")
					{
						CameraRegistry.getInstance().setSelectedDvr(null);
						goBack();
					}
					else if (menuLabel == "Settings")
					{
						camDvr = CameraRegistry.getInstance().getSelectedDvr();
						
						// runActivity returns true when the user accepted changes. The camera list
						// is then marked stale and the title shows the new name.
						if (runActivity(camDvr)) {
							cameraListDirty = true;
							nvrEditMenu.setTitle("Editing: " + camDvr.name);
							refreshMenuName();
							showQuickMessage("Changes will be effective once you press the Apply button");
						}
					}
					else if (itemId == "NVR/DVR Model".hashCode())
					{
							populateNvrModels(CameraRegistry.getInstance().getSelectedDvr(), false);
					}
					else if (menuLabel.startsWith("Refresh Cameras"))
					{
						// Marked stale before the request, so the camera list is rebuilt on its
						// next open whether or not the refresh works.
						cameraListDirty = true;
						camDvr = CameraRegistry.getInstance().getSelectedDvr();
						// Uses oldName, the name the NVR had when editing opened, not any
						// name typed since.
						if (!runNetworkTask(new DvrCameraListTask(camDvr.oldName)))
						{
							showQuickMessage("Error retrieving cameras from NVR/DVR. Check your settings.");
						} 
						else
						{
							showAlert("Update Sucessful");
						}
						// The settings are saved after both success and failure.
						AppSettings.getInstance().saveSettings(true);
					}
					else if (menuLabel == "Setup NVR/DVR")
					{
					}
					else if (menuLabel == "Delete")
					{
						if (showConfirm("Are you sure?"))
						{
							camDvr = CameraRegistry.getInstance().getSelectedDvr();
							
							// Deleted by oldName, the name the server and the menus still know.
							if (runNetworkTask(new DeleteDvrTask(camDvr.oldName)))
							{
								CameraRegistry.getInstance().removeDvr(camDvr);
								CameraRegistry.getInstance().setSelectedDvr(null);
								
								// Cameras owned by this DVR are collected first and removed in a
								// second pass, so the registry is not changed while its own
								// enumeration is still being read.
								Vector camList = new Vector();
								Setting cam;
								Enumeration camEnum = CameraRegistry.getInstance().getSortedCameras();
								while (camEnum.hasMoreElements())
								{
									cam = (Setting) camEnum.nextElement();
									// Ownership is matched by owner name against oldName. Cameras
									// with no owner are kept.
									if (cam.owner != null && cam.owner.name.compareTo(camDvr.oldName) == 0)
									{
										camList.addElement(cam);
									}
								}
								camEnum = camList.elements();
								while (camEnum.hasMoreElements())
								{
									cam = (Setting) camEnum.nextElement();
									CameraRegistry.getInstance().removeCamera(cam);
								}
								
								cameraListDirty = true;
								nvrListDirty = true;
								
								// Removes the first setupNvrMenu item labelled with oldName;
								// nvrListDirty handles the other list.
								int i=0;
								int max = setupNvrMenu.getItemCount();
								MenuItem mi;
								while (i<max)
								{
									mi = setupNvrMenu.getItem(i);
									if (mi.getLabel().compareTo(camDvr.oldName) == 0)
									{
										setupNvrMenu.removeItem(mi);
										break;
									}
									i++;
								}
								
								AppSettings.getInstance().saveSettings(true);
								goBack();
							}
						}
					}
					else if (menuLabel == "Apply Changes")
					{
						camDvr = CameraRegistry.getInstance().getSelectedDvr();
						
						// A non-null result is a message for the user. Returning early leaves the
						// edit menu open.
						String m = CameraRegistry.getInstance().validateDvr(camDvr);
						if (m != null)
						{
							showQuickMessage(m);
							return true;
						}

						if (runNetworkTask(new ModifyDvrTask()))
						{
							cameraListDirty = true;
							nvrListDirty = true;

							// The camera list is fetched under the new name. If this fails, the
							// method returns before the relabel and before renameDvr, so the menu
							// and registry keep the old name.
							if (!runNetworkTask(new DvrCameraListTask(camDvr.name)))
							{
								showQuickMessage("Error retrieving cameras from NVR/DVR. Check your settings.");
								return true;
							}

							// The menu item still carries the old name (oldName). Relabel it
							// before renameDvr changes the registry.
							int i=0;
							int max = setupNvrMenu.getItemCount();
							MenuItem mi;
							while (i < max)
							{
								mi = setupNvrMenu.getItem(i);
								if (mi.getLabel().compareTo(camDvr.oldName) == 0)
								{
									mi.setLabel(camDvr.name);
									break;
								}
								i++;
							}

							CameraRegistry.getInstance().renameDvr(camDvr);

							AppSettings.getInstance().saveSettings(true);
							goBack();
						}
					}
				}
				else if (menu == this.nvrModelsMenu)
				{
					if (menuLabel == "Back")
					{
						goBack();
					}
					else if (menuLabel == "Refresh models")
					{
						// The model list is popped first so that populateNvrModels, which pushes
						// the list again, does not stack a second copy.
						goBack();
						populateNvrModels(CameraRegistry.getInstance().getSelectedDvr(), true);
					}
					else
					{
						CameraConfig nvr = CameraRegistry.getInstance().getSelectedDvr();
						// The label is the model name itself. It is stored on the selected DVR
						// before the model list is popped.
						if (nvr != null) nvr.model = menuLabel;
						goBack();
						
						// After the pop, the menu that opened the model list is on top. Only that
						// menu's model label is refreshed.
						MenuState state = display.currentMenu();
						if (state == this.addNvrMenu)
						{
							updateAddNvrLabel();
						}
						if (state == this.nvrEditMenu)
						{
							updateNvrModelLabel();
						}
					}
				}				
				else if (menu == this.addNvrMenu)
				{
					CameraConfig camDvr;
					ScrollMenu2 mgr = display;
					MenuState state = mgr.currentMenu();
					int itemId = state.getSelectedItem().getItemId();
					
					if (menuLabel == "Back")
					{
						CameraRegistry.getInstance().setSelectedDvr(null);
						goBack();
					}
					else if (menuLabel == "Settings")
					{
						camDvr = CameraRegistry.getInstance().getSelectedDvr();
						
						if (runActivity(camDvr))
						{
							addNvrMenu.setTitle("Adding: " + camDvr.name);
							refreshMenuName();
						}
					}
					else if (itemId == "NVR/DVR Model".hashCode())
					{
							populateNvrModels(CameraRegistry.getInstance().getSelectedDvr(), false);
					}
					else if (menuLabel == "Add")
					{
						camDvr = CameraRegistry.getInstance().getSelectedDvr();
						
						// Validation here uses validateDvrEdit, and a message keeps the add menu
						// open.
						String m = CameraRegistry.getInstance().validateDvrEdit(camDvr);
						if (m != null) 
						{
							showQuickMessage(m);
							return true;
						}
						
						if (runNetworkTask(new AddDvrTask()))
						{
							cameraListDirty = true;
							nvrListDirty = true;
							
							// If the recorder was added but its cameras cannot be listed, it is
							// deleted again on the server. The draft stays pending and the
							// registry and menus are left unchanged.
							if (!runNetworkTask(new DvrCameraListTask(camDvr.name)))
							{
								showQuickMessage("Error retrieving cameras from NVR/DVR. Check your settings.");
								
								if (runNetworkTask(new DeleteDvrTask(camDvr.name)))
								{
								}
								return true;
							}
							
							// Index 1 places the new recorder right after the fixed "Add NVR/DVR"
							// entry.
							setupNvrMenu.insertItem(new MenuItem(camDvr.name), 1);
							CameraRegistry.getInstance().addDvr(camDvr);
							// The draft is committed, so the next startAddNvr creates a fresh one.
							CameraRegistry.getInstance().clearPendingEditDvr();
							
							AppSettings.getInstance().saveSettings(true);
							goBack();
						}
					}
				}
				else if (menu == this.cameraModelsMenu)
				{
					if (menuLabel == "Back")
					{
						goBack();
					}
					else if (menuLabel == "Refresh models")
					{
						// The model list is popped first so that populateCameraModels pushes only
						// one copy again.
						goBack();
						populateCameraModels(CameraRegistry.getInstance().getSelectedCamera(), true);
					}
					else
					{
						Setting cam = CameraRegistry.getInstance().getSelectedCamera();
						if (cam != null) cam.model = menuLabel;
						goBack();
						
						MenuState state = display.currentMenu();
						if (state == this.addCameraEditMenu)
						{
							updateAddCameraLabel();
						}
						if (state == this.cameraEditMenu)
						{
							updateCameraModelLabel();
						}
					}
				}				
				else if(menu == this.addCameraEditMenu || menu == this.addWebcamMenu)
				{
					Setting cam;
					ScrollMenu2 mgr = display;
					MenuState state = mgr.currentMenu();
					int itemId = state.getSelectedItem().getItemId();
					
					if (menuLabel == "Back")
					{
						CameraRegistry.getInstance().setSelectedCamera(null);
						goBack();
					}
					else if (menuLabel == "Settings")
					{
						cam = CameraRegistry.getInstance().getSelectedCamera();
						
						if (runPanel(cam)) {
							if (cam.webcam) {
								addWebcamMenu.setTitle("Adding: " + cam.title);
							} else {
								addCameraEditMenu.setTitle("Adding: " + cam.title);
							}
							refreshMenuName();
						}
					}
					else if (itemId == "Camera Model".hashCode())
					{
							populateCameraModels(CameraRegistry.getInstance().getSelectedCamera(), false);
					}
					else if (menuLabel == "Add")
					{
						cam = CameraRegistry.getInstance().getSelectedCamera();
						
						String m = CameraRegistry.getInstance().validateCameraEdit(cam);
						
						if (m != null) 
						{
							showQuickMessage(m);
							return true;
						}

						if (runNetworkTask(new AddCameraTask()))
						{
							// The draft joins the registry and is inserted at addIndex under the
							// two add entries. It is then cleared as pending, so the next add
							// starts new.
							CameraRegistry.getInstance().addCamera(cam);
							cameraListDirty = true;
							addCameraMenu.insertItem(new MenuItem(cam.title), addIndex);
							CameraRegistry.getInstance().clearPendingEditCamera();
							AppSettings.getInstance().saveSettings(true);
							goBack();
						}
					}
				}
			break;
			// Event 2 pops one menu level.
			case 2:
				goBack();
			break;
			case 3:
				// The confirm comes from the current context cast to SoftKeyScreen, so that
				// context must be a SoftKeyScreen.
				if (((SoftKeyScreen) GameContext.currentContext).showConfirm("Exit?"))
				{
					viewer.exit();
				}
			break;
			default:
			break;
		}
		
		return true;
	}
	
	/**
	 * Maps an ACTION_ code to the menu or flow it opens. Codes with no case do nothing.
	 */
	private void runAction(int action)
	{
		switch(action)
		{
		case ACTION_SHOW_CAMERAS:
			openViewCameraMenu();
			break;
		case ACTION_ADD_CAMERA:
			startAddCamera();
			break;
		case ACTION_ADD_SITE:
			startAddNvr();
			break;
		case ACTION_SHOW_NVRS:
			openAddNvrMenu();
			break;
		case ACTION_SETUP_SITE:
			openAddCameraMenu();
			break;
		case ACTION_ADD_NVR:
			openViewNvrMenu();
			break;
		case ACTION_SETUP_NVR:
			startAddWebcam();
			break;
		default:
			break;
		}
	}
	
	/**
	 * For premium builds the user needs a session token before the action runs. With no token, the
	 * activation dialog asks for a code. A blank or missing code quietly ends the attempt. A code
	 * the server accepts becomes the session token, is saved, and the action runs. Non-premium
	 * builds and builds that already hold a token run the action directly.
	 */
	private void runIfLicensed(int action)
	{
		ActivationDialog form;
		String s;
		String session;
		
		if (AppSettings.isPremium()){
			if (AppSettings.getInstance().getSessionToken().compareTo("") == 0) {
				form = new ActivationDialog();
				form.show(16, 50);
				
				s = form.getActivationCode();
				
				if (s == null || s.compareTo("") == 0) {
					s = null;
				}
				
				if (s != null)
				{
					session = AppSettings.getInstance().createSessionId();
					if (runNetworkTask(new CheckValidityTask(s, session)))
					{
						AppSettings.getInstance().setSessionToken(s);
						AppSettings.getInstance().saveSettings(true);
						
						runAction(action);
					} 
					else
					{
						showQuickMessage("Activation code is not valid");
					}
				}				
			} else {
				runAction(action);
			}
		} 
		else
		{
			runAction(action);
		}
	}
	
	/**
	 * Adds a subscription check before runIfLicensed for two specific distribution flags. Any
	 * other flag goes straight to runIfLicensed. For the second flag, a save already requested
	 * skips the check entirely.
	 */
	private void runIfSubscribed(int action)
	{
		String collection;
		String subscription;
		
		collection = AppSettings.getDefaultFlag().toLowerCase();
		if (collection.compareTo("handango") == 0 || collection.compareTo("handmark") == 0)
		{
			if (collection.compareTo("handmark") == 0) {
				if (AppSettings.getInstance().isSaveRequested()) {
					runIfLicensed(action);
					return;
				}
			}
			
			subscription = AppSettings.getInstance().getSubscription();
			
			TextLayout.log("HGO: SubScr: *" + subscription + "*");
			
			// With no stored subscription, the first flag asks for an unlock code; the second flag
			// goes on to the license check.
			if (subscription == null) {
				if (collection.compareTo("handango") == 0) {
					UnlockForm form = new UnlockForm();
					form.show(16, 50);

					String uc = form.getUnlockCode();
					
					// A dismissed unlock form returns quietly with no message.
					if (uc == null) return;
					
					// The code is forced to exactly 10 characters: longer input is cut to its
					// first 10, shorter input is left-padded with '0'. For example "12345" becomes
					// "0000012345" and "123456789012" becomes "1234567890".
					if (uc.length() > 10) uc = uc.substring(0, 10);
					
					while (uc.length() < 10) uc = "0" + uc;
					
					TextLayout.log("HGO: Checking against: *" + uc + "*");
					
					UnlockCodeChecker checker = new UnlockCodeChecker(uc);
					
					boolean status = checker.isUnlocked();
					if (status == false) {
						TextLayout.log("HGO: status false");
						showQuickMessage("Please enter a valid 10 or more digit unlock code");
					} else {
						// A code must both pass the checker and match the seed key. The two
						// failures show the same message.
						if (checker.getUnlockCode().equals(SeedKeyProvider.getSeedKey()) == false) {
							TextLayout.log("HGO: unlock Code mismatch");
							showQuickMessage("Please enter a valid 10 or more digit unlock code");
						} else if (runNetworkTask(new SubscriptionCheck(checker.getFirstHalfCode()))) {
							AppSettings.getInstance().requestSave();
							AppSettings.getInstance().setSubscription(checker.getFirstHalfCode());
							AppSettings.getInstance().saveSettings(true);
							runIfLicensed(action);
						}
					}
				} 
				else 
				{
					runIfLicensed(action);
				}
			} 
			else 
			{
				if ( collection.compareTo("handango") == 0)
				{
					// A stored subscription is checked on the server again on each call. The
					// action runs only if it still passes.
					if (runNetworkTask(new SubscriptionCheck(subscription)))
					{
						AppSettings.getInstance().requestSave();
						runIfLicensed(action);
					}
				}
				else 
				{
					// handmark
					runIfLicensed(action);
				}
			}
		} 
		else 
		{
			runIfLicensed(action);
		}
	}
	
	/**
	 * When registration is enabled and has not yet succeeded, the outer loop repeats the form, and
	 * then the user-creation request, until registration succeeds or the user confirms exit.
	 * Otherwise, with no session token yet, an unregistered session is created. Each path ends by
	 * running the display.
	 */
	public void onReady()
	{
		RegistrationForm.RegisterDialogCookie cookie = null;
		AppSettings.RegistrationCookie rc = null;
		boolean registered = false;
		boolean visible = AppSettings.isEnabled();
		rc = AppSettings.getInstance().getRegistration();
		if (rc != null) registered = rc.success;
		if (visible && !registered)
		{
			boolean done, formDone, regOk;
			RegistrationForm reg;
			
			done = false;
			cookie = null;
			
			while (!done)
			{
				formDone = false;
				regOk = false;
				
				// Repeats the form until it validates (code 0) or the user confirms exit (code 6).
				// Codes 1 to 5 and 7 show a message and show the form again.
				while (!formDone)
				{
					reg = new RegistrationForm();
					reg.show(cookie);

					int i = reg.submitRegistration();
					switch (i) 
					{
						case 0:
							formDone = true;
							regOk = true;
							break;
						case 1:
							showQuickMessage("Email adresses differ");
							break;
						case 2:
							showQuickMessage("Passwords differ");
							break;
						case 3:
							showQuickMessage("Please enter a valid password");
							break;
						case 4:
							showQuickMessage("Please enter a valid email");
							break;
						case 5:
							showQuickMessage("Please enter your full name");
							break;
						case 6:
						{
							MessageForm confirm = new MessageForm();
							confirm.show("MobileCamViewer", "Are you sure you want to exit?");
							if (confirm.wasConfirmed()) {
								WebCamViewer.getInstance().postEvent(6, 0, 0, null, 15);
								done = true;
								formDone = true;
							}
							break;
						}
						case 7:
							showQuickMessage("Please accept Terms of Service");
							break;
						default:
							break;
					}
					// The cookie from each attempt is passed back to show, so the next form can
					// reuse it.
					cookie = reg.getCookie();
				}

				String fullname, password, email;
				int gender, income, age, industry;
				
				if (regOk)
				{
					// Register
					rc = AppSettings.getInstance().getRegistration();
					
					fullname = rc.fullName;
					password = rc.password;
					email = rc.email;
					gender = rc.gender;
					income = rc.income;
					age = rc.age;
					industry = rc.industry;
					String session;
					
					// With no session yet, the new session id is the generated id followed by the
					// email. If the request fails, done stays false and the outer loop shows the
					// form again.
					if (AppSettings.getInstance().getSessionToken().compareTo("") == 0)
					{
						session = AppSettings.getInstance().createSessionId();
						session = session + email;
						if (runNetworkTask(new AddUserTask(session, password)))
						{
							AppSettings.getInstance().setSessionToken(session);
							rc.success = true;
							done = true;
						}
					}
					else
					{
						// A session stored earlier stays the user's session.
						rc.success = true;
						done = true;
					}
				}
				
				// Saved after each pass, including failed ones.
				AppSettings.getInstance().saveSettings(true);
			}
		}
		else if(AppSettings.getInstance().getSessionToken().compareTo("") == 0)
		{
			String session;
			boolean stop = false;
			// Fixed value sent in place of a password for an unregistered user.
			String model = "cvc";
			
			// Retries with a fresh session id until the server accepts one, or until the user
			// chooses to exit after a failure.
			while (!stop)
			{
				session = AppSettings.getInstance().createSessionId();
				
				if (runNetworkTask(new AddUserTask(session, model)))
				{
					AppSettings.getInstance().setSessionToken(session);
					stop = true;
				} 
				else if (showConfirm("Exit?"))
				{
					viewer.exit();
					stop = true;
				}
			}
		}
		
		display.pushAndRun();
	}
	
	private void buildMenus()
	{
		// Empties the stack so the root is the only menu pushed. The other menus are created here
		// but pushed only when opened.
		while (display.popMenu() != null)
		{ 
		}
		
		rootMenu = new MenuState();
		rootMenu.setTitle("Welcome");
		rootMenu.addItem(new MenuItem("View Camera"));
		rootMenu.addItem(new MenuItem("View NVR/DVR"));
		rootMenu.addItem(new MenuItem("Setup Camera"));
		rootMenu.addItem(new MenuItem("Help & About"));
		rootMenu.addItem(new MenuItem("Exit"));

		display.pushMenu(rootMenu);

		viewCameraMenu = new MenuState("View Camera", null);
		nvrListMenu = new MenuState("View NVR/DVR", null);
		viewNvrCamerasMenu = new MenuState("View NVR/DVR", null);
		viewSiteListMenu = new MenuState("View Site", null);
		viewSiteCameraMenu = new MenuState("View Site", null);
		
		viewSiteCameraMenu.addItem(new MenuItem("View Camera"));
		// Back items carry id 1, like the fixed action entries in the list menus.
		viewSiteCameraMenu.addItem(new MenuItem("Back", 1));
		setupNvrMenu = new MenuState("Setup NVR/DVR", null);
		setupSiteMenu = new MenuState("Setup Site", null);
		addCameraMenu = new MenuState("Setup Camera", null);
		cameraEditMenu = new MenuState("Cameras", null);
		cameraEditMenu.addItem(new MenuItem("Settings"));
		// The model entry is given its label's hash as id, the value the model branches in
		// menuEvent match on.
		cameraEditMenu.addItem(new MenuItem("Camera Model", "Camera Model".hashCode()));
		cameraEditMenu.addItem(new MenuItem("Delete"));
		cameraEditMenu.addItem(new MenuItem("Apply Changes"));
		cameraEditMenu.addItem(new MenuItem("Back", 1));
		cameraEditWebcamMenu = new MenuState("Cameras", null);
		cameraEditWebcamMenu.addItem(new MenuItem("Settings"));
		cameraEditWebcamMenu.addItem(new MenuItem("Delete"));
		cameraEditWebcamMenu.addItem(new MenuItem("Apply Changes"));
		cameraEditWebcamMenu.addItem(new MenuItem("Back", 1));

		nvrEditMenu = new MenuState("Setup NVR/DVR", null);
		nvrEditMenu.addItem(new MenuItem("Settings"));
		nvrEditMenu.addItem(new MenuItem("NVR/DVR Model", "NVR/DVR Model".hashCode()));
		nvrEditMenu.addItem(new MenuItem("Refresh Cameras"));
		nvrEditMenu.addItem(new MenuItem("Delete"));
		nvrEditMenu.addItem(new MenuItem("Apply Changes"));
		nvrEditMenu.addItem(new MenuItem("Back", 1));
		siteEditMenu = new MenuState("Setup Site", null);
		siteEditMenu.addItem(new MenuItem("Settings"));
		siteEditMenu.addItem(new MenuItem("Refresh Site"));
		siteEditMenu.addItem(new MenuItem("Delete"));
		siteEditMenu.addItem(new MenuItem("Apply Changes"));
		siteEditMenu.addItem(new MenuItem("Back", 1));
		
		addCameraEditMenu = new MenuState("Add Camera", null);
		addCameraEditMenu.addItem(new MenuItem("Settings"));
		addCameraEditMenu.addItem(new MenuItem("Camera Model", "Camera Model".hashCode()));
		addCameraEditMenu.addItem(new MenuItem("Add"));
		addCameraEditMenu.addItem(new MenuItem("Back", 1));
		addWebcamMenu = new MenuState("Add Webcam", null);
		addWebcamMenu.addItem(new MenuItem("Settings"));
		addWebcamMenu.addItem(new MenuItem("Add"));
		addWebcamMenu.addItem(new MenuItem("Back", 1));
		addNvrMenu = new MenuState("Add NVR/DVR", null);
		addNvrMenu.addItem(new MenuItem("Settings"));
		addNvrMenu.addItem(new MenuItem("NVR/DVR Model", "NVR/DVR Model".hashCode()));
		addNvrMenu.addItem(new MenuItem("Add"));
		addNvrMenu.addItem(new MenuItem("Back", 1));
		addSiteMenu = new MenuState("Add Site", null);
		addSiteMenu.addItem(new MenuItem("Settings"));
		addSiteMenu.addItem(new MenuItem("Add"));
		addSiteMenu.addItem(new MenuItem("Back", 1));
		
		siteCamerasMenu = new MenuState("View Site", null);
		viewSiteSetupMenu = new MenuState("View Site", null);
		viewSiteEditMenu = new MenuState("View Site", null);
		
		cameraModelsMenu = new MenuState("Camera Models", null);
		nvrModelsMenu = new MenuState("NVR/DVR Models", null);

		refreshMenuName();
	}
	
	private void openMenu(MenuState menu)
	{
		// The mode is chosen before the push, and the name refresh after it, so the header reads
		// the new top menu.
		view.chooseMenuMode(menu, rootMenu);
		display.pushMenu(menu);

		refreshMenuName();
	}
	
	private void openViewSiteCameraMenu()
	{
		openMenu(viewSiteCameraMenu);
	}
	
	/**
	 * Index 1 is the model entry, built second in cameraEditMenu. If the full label reaches within
	 * 5 pixels of the item width, only the model is shown. Example: with an item width of 120 and
	 * a label 118 wide, 115 <= 118, so just the model is shown.
	 */
	private void updateCameraModelLabel() {
		String label;
		int width;
		
		Setting camera;

		camera = CameraRegistry.getInstance().getSelectedCamera();

		MenuItem opt = cameraEditMenu.getItem(1);
		label = "Camera Model: " + camera.model;
		width = BitmapFont.stringWidth(whiteFont, label);
		if (view.getItemWidth() - 5 <= width) label = camera.model;
		opt.setLabel(label);
	}
	
	private void updateNvrModelLabel() {
		String label;
		int width;
		
		CameraConfig dvr;

		dvr = CameraRegistry.getInstance().getSelectedDvr();

		MenuItem opt = nvrEditMenu.getItem(1);
		label = "NVR/DVR Model: " + dvr.model;
		width = BitmapFont.stringWidth(whiteFont, label);
		if (view.getItemWidth() - 5 <= width) label = dvr.model;
		opt.setLabel(label);
	}
	
	/**
	 * key takes the current title so the later Delete and Apply can find the menu items and the
	 * server record under the old title. Webcams use the menu without a model entry.
	 */
	private void openCameraEdit()
	{
		Setting set;
		set = CameraRegistry.getInstance().getSelectedCamera();
		set.key = set.title;
		if (set.webcam == false)
		{
			cameraEditMenu.setTitle("Editing: " + set.key);
			updateCameraModelLabel();
			openMenu(cameraEditMenu);
		}
		else
		{
			cameraEditWebcamMenu.setTitle("Editing: " + set.key);
			openMenu(cameraEditWebcamMenu);
		}
	}
	
	private void openNvrEdit()
	{
		CameraConfig set;
		set = CameraRegistry.getInstance().getSelectedDvr();
		// Same snapshot for NVRs: oldName keeps the name the menus and cameras still use.
		set.oldName = set.name;
		nvrEditMenu.setTitle("Editing: " + set.oldName);
		updateNvrModelLabel();
		openMenu(nvrEditMenu);
	}
	
	private void updateAddCameraLabel() {
		String label;
		int width;
		
		MenuItem opt = addCameraEditMenu.getItem(1);
		label = "Camera Model: " + CameraRegistry.getInstance().getSelectedCamera().model;
		width = BitmapFont.stringWidth(whiteFont, label);
		if (view.getItemWidth() - 5 <= width) label = CameraRegistry.getInstance().getSelectedCamera().model;
		opt.setLabel(label);
	}
	
	private void updateAddNvrLabel() {
		String label;
		int width;
		
		MenuItem opt = addNvrMenu.getItem(1);
		label = "NVR/DVR Model: " + CameraRegistry.getInstance().getSelectedDvr().model;
		width = BitmapFont.stringWidth(whiteFont, label);
		if (view.getItemWidth() - 5 <= width) label = CameraRegistry.getInstance().getSelectedDvr().model;
		opt.setLabel(label);
	}
	
	/**
	 * Refuses once the enabled recorder count reaches the maximum. Otherwise it reuses the pending
	 * draft, so input left by Back survives. A new draft gets the next free name, port "80" and an
	 * empty model.
	 */
	private void startAddNvr()
	{
		CameraConfig set;
		CameraRegistry r = null;
		
		r = CameraRegistry.getInstance();
		if (r.countEnabledDvrs() >= AppSettings.getMaxDvrCameras())
		{
			showAlert("Cannot add more NVR/DVRs, please edit or delete existing ones.");
			return;
		} 
		else 
		{
			set = r.getPendingEditDvr();
			if (set == null)
			{
				set = CameraConfig.create();
				set.name = r.nextDvrName();
				set.port = "80";
				set.model = "";
				
				r.setPendingEditDvr(set);
			}
			
			r.setSelectedDvr(set);
		}
		addNvrMenu.setTitle("Adding: " + set.name);
		updateAddNvrLabel();
		openMenu(addNvrMenu);
	}
	
	private void startAddCamera()
	{
		Setting set;
		
		// The cap on enabled cameras comes from AppSettings.getRetryCount. At or above it, nothing
		// opens.
		if (CameraRegistry.getInstance().countEnabledCameras() >= AppSettings.getRetryCount())
		{
			showAlert("Cannot add more cameras, please edit or delete existing ones.");
			return;
		} 
		
		set = CameraRegistry.getInstance().getPendingEditCamera();
		if (set != null)
		{
			// A webcam draft is not reused for a camera add; a fresh camera draft replaces
			// it.
			if (set.webcam) set = null;
		}
		
		if (set == null)
		{
			// New camera drafts get the next free title, port "80", an empty model and demo false.
			// They are stored as pending so Back keeps them.
			set = Setting.create();
			set.title = CameraRegistry.getInstance().nextCameraName();
			set.port = "80";
			set.model = "";
			set.demo = false;
			CameraRegistry.getInstance().setPendingEditCamera(set);
		}
		
		CameraRegistry.getInstance().setSelectedCamera(set);
		addCameraEditMenu.setTitle("Adding: " + set.title);
		updateAddCameraLabel();
		openMenu(addCameraEditMenu);
	}
	
	private void startAddWebcam()
	{
		Setting set;
		
		if (CameraRegistry.getInstance().countEnabledCameras() >= AppSettings.getRetryCount())
		{
			showAlert("Cannot add more cameras, please edit or delete existing ones.");
			return;
		} 
		
		set = CameraRegistry.getInstance().getPendingEditCamera();
		if (set != null)
		{
			// A camera draft is discarded here, so a webcam add never reuses camera input.
			if (set.webcam == false) set = null;
		}
		
		if (set == null)
		{
			// Webcam drafts differ from camera drafts: their port is empty and webcam is true.
			// Their add menu has no model entry, so no label is refreshed.
			set = Setting.create();
			set.title = CameraRegistry.getInstance().nextCameraName();
			set.port = "";
			set.model = "";
			set.webcam = true;
			CameraRegistry.getInstance().setPendingEditCamera(set);
		}
		
		CameraRegistry.getInstance().setSelectedCamera(set);
		addWebcamMenu.setTitle("Adding: " + set.title);
		openMenu(addWebcamMenu);
	}
	
	/**
	 * Rebuilt on every open: it lists recorders with settings whose host equals the selected
	 * preset's host. With no selected preset, only Back is listed.
	 */
	private void openSiteCameraList()
	{
		CameraRegistry r = null;
		Enumeration e = null;
		CameraConfig cfg = null;
		ConnectionSettings set;
		
		siteCamerasMenu.clearItems();
		r = CameraRegistry.getInstance();
		set = r.getSelectedPreset();
		
		e = r.getSortedDvrs();
		while (e.hasMoreElements())
		{
			cfg = (CameraConfig) e.nextElement();
			if (cfg.settings != null && set != null)
			{
				if (cfg.settings.host.compareTo(set.host) == 0)
				{
					siteCamerasMenu.addItem(new MenuItem(cfg.name));
				}
			}
		}
		
		siteCamerasMenu.addItem(new MenuItem("Back", 1));
		openMenu(siteCamerasMenu);
	}
	
	/**
	 * Rebuilt on every open: it lists cameras with no owner and a parent whose host equals the
	 * selected preset's host.
	 */
	private void openViewSiteSetup()
	{
		CameraRegistry r = null;
		Enumeration e = null;
		Setting cfg = null;
		ConnectionSettings set;
		
		viewSiteSetupMenu.clearItems();
		r = CameraRegistry.getInstance();
		set = r.getSelectedPreset();
		
		e = r.getSortedCameras();
		while (e.hasMoreElements())
		{
			cfg = (Setting) e.nextElement();
			if (cfg.owner == null && cfg.parent != null && set != null)
			{
				if (cfg.parent.host.compareTo(set.host) == 0)
				{
					viewSiteSetupMenu.addItem(new MenuItem(cfg.title));
				}
			}
		}
		
		viewSiteSetupMenu.addItem(new MenuItem("Back", 1));
		openMenu(viewSiteSetupMenu);
	}
	
	/**
	 * Rebuilt on every open, so no dirty flag is needed. Cameras whose owner name equals the
	 * selected DVR's name are listed by title, and Back is added last.
	 */
	private void openViewNvrCameras()
	{
		CameraRegistry r = null;
		Enumeration e = null;
		Setting cfg = null;
		CameraConfig nvrCfg;
		
		viewNvrCamerasMenu.clearItems();
		r = CameraRegistry.getInstance();
		nvrCfg = r.getSelectedDvr();
		
		e = r.getSortedCameras();
		while (e.hasMoreElements())
		{
			cfg = (Setting) e.nextElement();
			// Demo cameras are never listed. A camera belongs to the selected NVR when
			// its owner title equals the NVR name.
			if (cfg != null && cfg.demo == false)
			{
				if (cfg.owner != null && nvrCfg != null)
				{
					if (cfg.owner.name.compareTo(nvrCfg.name) == 0)
					{
						viewNvrCamerasMenu.addItem(new MenuItem(cfg.title));
					}
				}
			}
		}
		
		viewNvrCamerasMenu.addItem(new MenuItem("Back", 1));
		openMenu(viewNvrCamerasMenu);
	}
	
	/**
	 * Lists only standalone cameras, those with no owner and no parent. The list is rebuilt only
	 * when marked stale; otherwise the previous items and their patched labels are reused.
	 */
	private void openViewCameraMenu()
	{
		if (cameraListDirty)
		{
			viewCameraMenu.clearItems();
			Enumeration e = CameraRegistry.getInstance().getSortedCameras();
			while(e.hasMoreElements())
			{
				Setting m = (Setting) e.nextElement();
				if (m.owner == null && m.parent == null)
				{
					viewCameraMenu.addItem(new MenuItem(m.title));
				}
			}
			viewCameraMenu.addItem(new MenuItem("Back", 1));
			cameraListDirty = false;
		}
		openMenu(viewCameraMenu);
	}
	
	private void openViewNvrMenu() 
	{
		CameraRegistry reg = CameraRegistry.getInstance();
		// With exactly one recorder, that recorder is selected and its cameras open directly,
		// skipping the one-entry list.
		if (reg.countDvrs() == 1) {
			Enumeration enu = reg.getSortedDvrs();
			while (enu.hasMoreElements())
			{
				CameraConfig m = (CameraConfig) enu.nextElement();
				if (m != null)
				{
					reg.setSelectedDvr(m);
					openViewNvrCameras();
					return;
				}
			}
		}
		
		if (nvrListDirty) 
		{
			nvrListMenu.clearItems();
			Enumeration e = CameraRegistry.getInstance().getSortedDvrs();
			while(e.hasMoreElements())
			{
				CameraConfig m = (CameraConfig) e.nextElement();
				// Only recorders with no settings are listed.
				if (m.settings == null) 
				{ 
					nvrListMenu.addItem(new MenuItem(m.name));
				}
			}
			nvrListMenu.addItem(new MenuItem("Back", 1));
			nvrListDirty = false;
		}
		openMenu(nvrListMenu);	
	}
			
	/**
	 * Fills viewNvrCamerasMenu with the same filter as openViewNvrCameras, so its selections are
	 * handled by that menu's branch in menuEvent.
	 */
	private void openCameraEditList()
	{
		CameraRegistry r = null;
		Enumeration e = null;
		Setting cfg = null;
		CameraConfig nvrCfg;
		
		viewNvrCamerasMenu.clearItems();
		r = CameraRegistry.getInstance();
		nvrCfg = r.getSelectedDvr();
		
		e = r.getSortedCameras();
		while (e.hasMoreElements())
		{
			cfg = (Setting) e.nextElement();
			if (cfg != null && cfg.demo == false)
			{
				if (cfg.owner != null && nvrCfg != null)
				{
					if (cfg.owner.name.compareTo(nvrCfg.name) == 0)
					{
						viewNvrCamerasMenu.addItem(new MenuItem(cfg.title));
					}
				}
			}
		}
		
		viewNvrCamerasMenu.addItem(new MenuItem("Back", 1));
		openMenu(viewNvrCamerasMenu);
	}
	
	private void openAddCameraMenu() 
	{
		if (addMenuDirty) 
		{
			addCameraMenu.clearItems();
			// addIndex counts the fixed entries as they are added and ends at 2.
			addIndex = 0;
			addCameraMenu.addItem(new MenuItem("Add Camera", 1));
			addIndex++;
			addCameraMenu.addItem(new MenuItem("Add Webcam", 1));
			addIndex++;
			Enumeration e = CameraRegistry.getInstance().getSortedCameras();
			while(e.hasMoreElements())
			{
				Setting m = (Setting) e.nextElement();
				// Demo cameras are skipped, and of the rest only standalone ones are listed.
				if (m.demo) continue;
				if (m.owner == null && m.parent == null) 
				{ 
					addCameraMenu.addItem(new MenuItem(m.title));
				}
			}
			addCameraMenu.addItem(new MenuItem("Back", 1));
			addMenuDirty = false;
		}
		openMenu(addCameraMenu);
	}
	
	private void openAddNvrMenu()
	{
		if (nvrAddMenuDirty) {
			setupNvrMenu.clearItems();
			setupNvrMenu.addItem(new MenuItem("Add NVR/DVR", 1));
			Enumeration e = CameraRegistry.getInstance().getSortedDvrs();
			while(e.hasMoreElements())
			{
				CameraConfig m = (CameraConfig) e.nextElement();
				// Recorders that have settings or are enabled are left out of this list.
				if (m.settings != null || m.enabled) continue;
				setupNvrMenu.addItem(new MenuItem(m.name));
			}
			setupNvrMenu.addItem(new MenuItem("Back", 1));
			nvrAddMenuDirty = false;
		}
		openMenu(setupNvrMenu);
	}
	
	/**
	 * Two items means only Refresh and Back, i.e. no models loaded, so the list is fetched. force
	 * fetches again anyway. Example: three models give five items, so later calls reuse them.
	 * Afterwards the DVR's current model is preselected when it is in the list.
	 */
	private void populateNvrModels(CameraConfig camDvr, boolean force) {
		if (nvrModelsMenu.getItemCount() <= 2 || force) {
			nvrModelsMenu.clearItems();
			
			// On a failed fetch only Refresh and Back are added, which triggers the alert below.
			if (!runNetworkTask(new DvrModelListTask())) {
				nvrModelsMenu.addItem(new MenuItem("Refresh models", 1));
				nvrModelsMenu.addItem(new MenuItem("Back", 1));
			} 
			else
			{
				AppSettings.getInstance().saveSettings(true);
				
				String item;
				Enumeration i = CameraRegistry.getInstance().getDvrModels();
				while (i.hasMoreElements()) {
					item = (String) i.nextElement();
					nvrModelsMenu.addItem(new MenuItem(item));
				}
				nvrModelsMenu.addItem(new MenuItem("Refresh models", 1));
				nvrModelsMenu.addItem(new MenuItem("Back", 1));
			}
		}
		if (nvrModelsMenu.getItemCount() <= 2) {
			showAlert("No DVR models loaded");
		}
		
		if (camDvr != null) {
			int i = 0;
			int max = nvrModelsMenu.getItemCount();
			MenuItem opt;
			while (i < max) {
				opt = nvrModelsMenu.getItem(i);
				if (opt.getLabel().compareTo(camDvr.model) == 0) {
					nvrModelsMenu.setSelectedIndex(i);
					break;
				}
				i++;
			}
		}
		openMenu(nvrModelsMenu);
	}
	
	/**
	 * Same steps as populateNvrModels, with the camera model list: fetch when only Refresh and
	 * Back are present or when forced, then preselect the camera's current model.
	 */
	private void populateCameraModels(Setting cam, boolean force) {
		if (cameraModelsMenu.getItemCount() <= 2 || force) {
			cameraModelsMenu.clearItems();
			if (!runNetworkTask(new CameraModelListTask())) {
				cameraModelsMenu.addItem(new MenuItem("Refresh models", 1));
				cameraModelsMenu.addItem(new MenuItem("Back", 1));
			} 
			else
			{
				AppSettings.getInstance().saveSettings(true);
				
				String item;
				Enumeration i = CameraRegistry.getInstance().getCameraModels();
				while (i.hasMoreElements()) {
					item = (String) i.nextElement();
					cameraModelsMenu.addItem(new MenuItem(item));
				}
				cameraModelsMenu.addItem(new MenuItem("Refresh models", 1));
				cameraModelsMenu.addItem(new MenuItem("Back", 1));
			}
		}
		if (cameraModelsMenu.getItemCount() <= 2) {
			showAlert("No Camera models loaded");
		}
		
		if (cam != null) {
			int i = 0;
			int max = cameraModelsMenu.getItemCount();
			MenuItem opt;
			while (i < max) {
				opt = cameraModelsMenu.getItem(i);
				if (opt.getLabel().compareTo(cam.model) == 0) {
					cameraModelsMenu.setSelectedIndex(i);
					break;
				}
				i++;
			}
		}
		openMenu(cameraModelsMenu);
	}
	
	 /**
	  * Starts the task on its own thread between showProgress and hideProgress, and treats
	  * hideProgress's result as the cancel flag. An error message takes precedence over a cancel.
	  * Connections are closed on every path. It returns true only when there was neither an error
	  * nor a cancel.
	  */
	 private boolean runNetworkTask(HttpRequestTask task)
	 {
		 boolean abort;
		 abort = false;
		 
		 showProgress();
		 // The task reports back through requestFinished, which dismisses the progress display.
		 task.setCallback(this);
		 new Thread(task).start();
		 abort = hideProgress();
		 
		 if (task.getErrorMessage() != null)
		 {
			 showQuickMessage(task.getErrorMessage());
			 task.closeConnections();
			 return false;
		 }
		 
		 if (abort)
		 {
			 showQuickMessage("Network operation cancelled");
			 task.closeConnections();
			 return false;
		 }

		 task.closeConnections();
		 return true;
	 }
	
	/**
	 * Pops one menu. If nothing was popped or the stack is now empty, it asks to exit. Otherwise
	 * the new top menu gets its mode and name.
	 */
	public void goBack()
	{
		TextLayout.log("PopMenu");
		MenuState ms = display.popMenu();
		MenuState cs = display.currentMenu();
		if (cs == null || ms == null)
		{
			String m = "Exit?";
			if (showConfirm(m))
			{
				viewer.exit();
			}
			else if (ms != null)
			{
				// Declined: the root goes back on the stack.
				display.pushMenu(ms);
			}
		} 
		else
		{
			view.chooseMenuMode(cs, rootMenu);
			menuName = cs.getTitle();
			TextLayout.log("PopMenu to: " + menuName);
			this.refreshMenuName();
		}
	}
	
	/**
	 * The name is null when the stack is empty, and otherwise the title of the top menu.
	 */
	private void refreshMenuName()
	{
		MenuState cs = display.currentMenu();
		if (cs == null) this.menuName = null;
		else this.menuName = cs.getTitle();
	}
	
	private void refreshDisplay()
	{
		display.resetMenu();
	}
	
	 /**
	  * Called by a task set up in runNetworkTask once it finishes. Dismissing the progress lets
	  * runNetworkTask go on to check the result.
	  */
	 public void requestFinished()
	 {
	 	dismissProgress();
	 }
}
