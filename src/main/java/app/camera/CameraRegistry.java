/*
 * Keeps the app's cameras, DVRs and connection presets in name-keyed tables, along with the lists
 * of known camera and DVR models, the current selections and the entries awaiting edit. One shared
 * instance is created by init and handed out by getInstance, which returns null until init has
 * run. Public getters hand back new objects filled by copyFrom, while the package-level peek, put
 * and enumerate methods work on the stored objects themselves. The validate methods return a
 * message for the first failed check, or null when the entry passes; renameCamera and renameDvr do
 * not repeat those checks.
 */
package app.camera;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import app.engine.GameEngine;

import com.alberia.webcamviewer.CameraConfig;
import com.alberia.webcamviewer.ConnectionSettings;
import com.alberia.webcamviewer.Setting;

public class CameraRegistry
{
    /**
     * Set by init and cleared by reset; getInstance returns null until init has run.
     */
    private static CameraRegistry instance;
    private Vector cameraModels = new Vector();
    private Vector dvrModels = new Vector();
    /**
     * Keyed by title: addCamera and renameCamera store under the camera's title, while putCamera
     * uses whatever key it is given.
     */
    private Hashtable cameras = new Hashtable();
    /**
     * Keyed by DVR name, filled the same way as cameras.
     */
    private Hashtable dvrs = new Hashtable();
    /**
     * Filled only through putPreset, which stores the given object without copying.
     */
    private Hashtable presets = new Hashtable();
    /**
     * The selected entries are held by reference exactly as passed to their setters.
     */
    private Setting selectedCamera;
    private CameraConfig selectedDvr;
    private ConnectionSettings selectedPreset;
    /**
     * Pending-edit slots are set only from inside the package and read or cleared publicly;
     * nothing in this class fills them from the tables.
     */
    private Setting pendingEditCamera;
    private CameraConfig pendingEditDvr;
    private ConnectionSettings pendingEditPreset;

    public static CameraRegistry getInstance()
    {
        return instance;
    }

    /**
     * Creates the instance only once, so engine has no effect on calls after the first.
     */
    static void init(GameEngine engine) throws IOException, RecordStoreException
    {
        if (instance == null)
            instance = new CameraRegistry(engine);
    }

    /**
     * Drops the current instance and builds a new, empty one. Any exception from init is
     * swallowed, which would leave getInstance returning null.
     */
    static void reset(GameEngine engine)
    {
        instance = null;
        try { init(engine); } catch (Exception e) { }
    }

    /**
     * Takes the engine but keeps nothing from it; every table and list starts empty.
     */
    private CameraRegistry(GameEngine engine) 
    {
    }
 
    public boolean addCamera(Setting camera)
    {
    	TextLayout.log("Adding camera: "+camera.title+": "+camera.tag);
    	// A title already stored is rejected only for a camera without an owner; a camera with an
    	// owner replaces any stored entry under the same title.
    	if (getCamera(camera.title) != null && camera.owner == null)    	
    		return false;
    	
    	if(camera.owner != null)
    		TextLayout.log("Adding Camera: " + camera.title + " @ " + camera.owner.name);
    	else 
    		TextLayout.log("Adding Camera: " + camera.title);
    	
        // Stores a new object filled by copyFrom rather than the caller's object.
        Setting tmp = Setting.create();
        tmp.copyFrom(camera);
        cameras.put(tmp.title, tmp);

        return true;
    }

    /**
     * Stores the object itself under name, with no copy and no duplicate check.
     */
    void putCamera(String name, Setting cam)
    {
        cameras.put(name, cam);
    }

    void clearCameras()
    {
        cameras.clear();
    }

    public void removeCamera(Setting camera)
    {
        if (camera == null) return;
        // Removal goes by title, so whatever entry is stored under that title is removed, not only
        // this object.
        if (cameras.containsKey(camera.title))
            cameras.remove(camera.title);
    }

    public boolean addDvr(CameraConfig dvr)
    {
    	// Unlike addCamera, a DVR whose name is already stored is rejected in every case.
    	if (getDvr(dvr.name) != null)    	
    		return false;
    	
    	TextLayout.log("Adding DVR: "+dvr.name);
        CameraConfig tmp = CameraConfig.create();
        tmp.copyFrom(dvr);
        dvrs.put(tmp.name, tmp);
        return true;
    }

    void putDvr(String name, CameraConfig dvr)
    {
        dvrs.put(name, dvr);
    }

    void clearDvrs()
    {
        dvrs.clear();
    }

    public void removeDvr(CameraConfig dvr)
    {
        if (dvr == null) return;
        if (dvrs.containsKey(dvr.name))
            dvrs.remove(dvr.name);
    }

    void putPreset(String name, ConnectionSettings dvr)
    {
        presets.put(name, dvr);
    }

    void clearPresets()
    {
        presets.clear();
    }

    /**
     * Returns a new object filled from the stored one, or null for an unknown title; edits to the
     * result reach the table only through a call such as renameCamera.
     */
    public Setting getCamera(String name)
    {
        Setting stored = (Setting) cameras.get(name);
        if (stored == null) 
        {
            return null;
        }
        Setting ret = Setting.create();
        ret.copyFrom(stored);
        return ret;
    }

    public CameraConfig getDvr(String name)
    {
        CameraConfig stored = (CameraConfig) dvrs.get(name);
        if (stored == null) 
        {
            return null;
        }
        CameraConfig ret = CameraConfig.create();
        ret.copyFrom(stored);
        return ret;
    }

    /**
     * Returns the stored object itself, so changes made by the caller alter the registry entry.
     */
    CameraConfig peekDvr(String name)
    {
        CameraConfig stored = (CameraConfig) dvrs.get(name);
        if (stored == null) 
        {
            return null;
        }
        return stored;
    }

    public ConnectionSettings getPreset(String name)
    {
        ConnectionSettings stored = (ConnectionSettings) presets.get(name);
        if (stored == null)
        {
            return null;
        }
        ConnectionSettings ret = ConnectionSettings.create();
        ret.copyFrom(stored);
        return ret;
    }

    ConnectionSettings peekPreset(String name)
    {
        ConnectionSettings stored = (ConnectionSettings) presets.get(name);
        return stored;
    }

    public Enumeration getCameraModels()
    {
        return cameraModels.elements();
    }

    public Enumeration getSortedCameras()
    {
        Vector sortedNames = getSortedNames(cameras);
        return sortedNames.elements();
    }

    /**
     * Builds a name-ordered list by insertion: each key goes before the first listed name that
     * compares greater, else at the end. Keys b, a, c give b, then a b, then a b c. The second
     * loop swaps each name for its table value, so the Vector returned holds the stored objects in
     * name order, not the names.
     */
    private Vector getSortedNames(Hashtable from)
    {
        Vector sortedNames = new Vector(from.size());
        Enumeration fromEnum = from.keys();
        while (fromEnum.hasMoreElements())
        {
            String name = (String) fromEnum.nextElement();
            boolean added = false;
            for (int i = 0, len = sortedNames.size(); i < len; ++i)
            {
                String fromName = (String) sortedNames.elementAt(i);
                // String.compareTo orders by character code, so upper-case names sort before
                // lower-case ones.
                if (fromName.compareTo(name) > 0)
                {
                    sortedNames.insertElementAt(name, i);
                    added = true;
                    break;
                }
            }
            if (added == false)
            {
                sortedNames.addElement(name);
            }
        }
        for (int i = 0, len = sortedNames.size(); i < len; ++i)
        {
            String name = (String) sortedNames.elementAt(i);
            Object element = from.get(name);
            if (element != null)
            {
                sortedNames.setElementAt(element, i);
            }
        }
        return sortedNames;
    }

    Enumeration enumerateCameras()
    {
        return cameras.elements();
    }

    public Enumeration getDvrModels()
    {
        return dvrModels.elements();
    }

    void addDvrModel(String model)
    {
        dvrModels.addElement(model);
    }

    void clearDvrModels()
    {
        dvrModels.removeAllElements();
    }

    public Enumeration getSortedDvrs()
    {
        Vector sortedDvrs = getSortedNames(dvrs);
        return sortedDvrs.elements();
    }

    Enumeration enumerateDvrs()
    {
        return dvrs.elements();
    }

    public int countDvrs()
    {
        return dvrs.size();
    }

    Enumeration enumeratePresets()
    {
        return presets.elements();
    }

    public Setting getSelectedCamera()
    {
        return selectedCamera;
    }

    public CameraConfig getSelectedDvr()
    {
        return selectedDvr;
    }

    public ConnectionSettings getSelectedPreset()
    {
        return selectedPreset;
    }

    void addCameraModel(String model)
    {
        cameraModels.addElement(model);
    }

    void clearCameraModels()
    {
        cameraModels.removeAllElements();
    }

    /**
     * Starts from one more than the number of titles beginning with MyCamera, then counts up until
     * a title is free. With MyCamera1 and MyCamera3 stored, count is 3, MyCamera3 is taken, so
     * MyCamera4 is returned.
     */
    public String nextCameraName()
    {
        int count = 1;
        for (Enumeration e = cameras.elements(); e.hasMoreElements();)
        {
            Setting cam = (Setting) e.nextElement();
            // Any title with this prefix counts, such as MyCameraX, not only numbered ones.
            if (cam.title.startsWith("MyCamera"))
            {
                ++count;
            }
        }

        StringBuffer buf = new StringBuffer();
        buf.append("MyCamera");
        buf.append(count);

        for (;;)
        {
            String next = buf.toString();
            if (cameras.get(next) == null)
            {
                return next;
            }
            ++count;
            buf.delete(0, buf.length());
            buf.append("MyCamera");
            buf.append(count);
        }
    }

    /**
     * Works as nextCameraName, with the MyDVR prefix and the DVR names.
     */
    public String nextDvrName()
    {
        int count = 1;
        for (Enumeration e = dvrs.elements(); e.hasMoreElements();)
        {
            CameraConfig dvr = (CameraConfig) e.nextElement();
            if (dvr.name.startsWith("MyDVR"))
            {
                ++count;
            }
        }

        StringBuffer buf = new StringBuffer();
        buf.append("MyDVR");
        buf.append(count);

        for (;;)
        {
            String next = buf.toString();
            if (dvrs.get(next) == null)
            {
                return next;
            }
            ++count;
            buf.delete(0, buf.length());
            buf.append("MyDVR");
            buf.append(count);
        }
    }

    /**
     * Demo cameras, and cameras that have an owner, are not counted.
     */
    public int countEnabledCameras()
    {
        int count = 0;
        for (Enumeration e = cameras.elements(); e.hasMoreElements();)
        {
            Setting cam = (Setting) e.nextElement();
            if (cam.demo)
            	continue;
            if (cam.owner != null)
            	continue;
            ++count;
        }
        return count;
    }

    /**
     * Counts stored DVRs whose enabled flag is false; entries with enabled set are skipped.
     */
    public int countEnabledDvrs()
    {
        int count = 0;
        for (Enumeration e = dvrs.elements(); e.hasMoreElements();)
        {
            CameraConfig dvr = (CameraConfig) e.nextElement();
            if (dvr.enabled)
                continue;
            ++count;
        }
        return count;
    }

    /**
     * key holds the camera's stored title and title the requested one; they differ for a new or
     * renamed camera, and only then is a clash with another stored title reported.
     */
    public String validateCamera(Setting camera)
    {
    	boolean newCamera = camera.key.compareTo(camera.title) != 0;
        if (camera.title.compareTo("") == 0)
        {
            return "Camera name too short";
        }
        // A non-webcam entry needs URL, port and model; a webcam needs only a username.
        if (!camera.webcam)
        {
        	if (camera.url.compareTo("") == 0)
        	{
        		return "Invalid URL for camera";
        	}        	
        	String theHttp = camera.url.toLowerCase();
            // Only the http: prefix is tested, after lowercasing, so an https prefix passes.
            if (theHttp.startsWith("http:"))
            {
                return "Do not put http in front of camera name";
            }
        	if (camera.port.compareTo("") == 0)
        	{
        		return "Invalid port for camera";
        	}
        	if (camera.model.compareTo("") == 0)
        	{
        		return "Error with camera setup: please select camera model and then Add camera";
        	}
        }
        else if (camera.username.compareTo("") == 0)
        {
        		return "Invalid name for web camera";
        }
        for (Enumeration e = cameras.elements(); e.hasMoreElements();)
        {
        	Setting cameraCheck = (Setting)e.nextElement();
            // The entry stored under the camera's own key is skipped, so an unchanged title never
            // clashes with itself.
            if (cameraCheck.title.compareTo(camera.key) == 0)
            {
            	continue;
            }
            if (newCamera && cameraCheck.title.compareTo(camera.title) == 0)
            {
                return "Duplicate camera name";
            }
         }
        return null;
    }

    /**
     * Same checks as validateCamera without the webcam branch, with oldName in place of key.
     */
    public String validateDvr(CameraConfig dvr)
    {
    	boolean newDvr = dvr.oldName.compareTo(dvr.name) != 0;
        if (dvr.name.compareTo("") == 0)
        {
            return "Dvr name too short";
        }
        if (dvr.url.compareTo("") == 0)
        {
        	return "Invalid URL for NVR/DVR";
        }        	
    	if (dvr.port.compareTo("") == 0)
    	{
    		return "Invalid port for NVR/DVR";
    	}
    	if (dvr.model.compareTo("") == 0)
    	{
    		return "Error with dvr setup: please select NVR/DVR model and then Add NVR/DVR";
    	}
        for (Enumeration e = dvrs.elements(); e.hasMoreElements();)
        {
        	CameraConfig dvrCheck = (CameraConfig)e.nextElement();
            if (dvrCheck.name.compareTo(dvr.oldName) == 0)
            {
            	continue;
            }
            if (newDvr && dvrCheck.name.compareTo(dvr.name) == 0)
            {
                return "Duplicate dvr name";
            }
         }
        return null;
    }

    /**
     * modified must be set first. Any stored title equal to camera.title is rejected, including an
     * entry for this same camera.
     */
    public String validateCameraEdit(Setting camera)
    {
        if (!camera.modified)
        {
        	return "Please edit camera first";
        }
    	if (camera.title.compareTo("") == 0)
        {
            return "Camera name too short";
        }
        // Field checks match validateCamera except that the http prefix test is not made here.
        if (!camera.webcam)
        {
        	if (camera.url.compareTo("") == 0)
        	{
        		return "Invalid URL for camera";
        	}        	
        	if (camera.port.compareTo("") == 0)
        	{
        		return "Invalid port for camera";
        	}
        	if (camera.model.compareTo("") == 0)
        	{
        		return "Error with camera setup: please select camera model and then Add camera";
        	}
        }
        else if (camera.username.compareTo("") == 0)
        {
        		return "Invalid name for web camera";
        }
        for (Enumeration e = cameras.elements(); e.hasMoreElements();)
        {
        	Setting cameraCheck = (Setting)e.nextElement();
            if (cameraCheck.title.compareTo(camera.title) == 0)
            {
            	return "Duplicate camera name";
            }
         }
        return null;
    }

    /**
     * Requires configured to be set first, then applies the validateDvr field checks; the
     * duplicate loop rejects any stored name equal to dvr.name, the edited DVR's own entry
     * included.
     */
    public String validateDvrEdit(CameraConfig dvr)
    {
     	if (!dvr.configured)
     	{
     		return "Please edit NVR/DVR first";
     	}
     	if (dvr.name.compareTo("") == 0)
        {
            return "Dvr name too short";
        }
        if (dvr.url.compareTo("") == 0)
        {
        	return "Invalid URL for NVR/DVR";
        }        	
    	if (dvr.port.compareTo("") == 0)
    	{
    		return "Invalid port for NVR/DVR";
    	}
    	if (dvr.model.compareTo("") == 0)
    	{
    		return "Error with dvr setup: please select NVR/DVR model and then Add NVR/DVR";
    	}
    	for (Enumeration e = dvrs.elements(); e.hasMoreElements();)
        {
        	CameraConfig dvrCheck = (CameraConfig)e.nextElement();
            if (dvrCheck.name.compareTo(dvr.name) == 0)
            {
            	return "Duplicate dvr name";
            }
         }
    	return null;
     }
    /**
     * Replaces the contents by copying the elements, so later changes to modelList do not affect
     * this registry.
     */
    public void setCameraModels(Vector modelList)
    {    	
    	cameraModels.removeAllElements();
    	for (Enumeration e = modelList.elements(); e.hasMoreElements();)
        {
            String model = (String)e.nextElement();
            cameraModels.addElement(model);
        }
    }
    
    /**
     * Copies the elements in the same way as setCameraModels, for the DVR model list.
     */
    public void setDvrModels(Vector modelList)
    {
    	dvrModels.removeAllElements();
    	for (Enumeration e = modelList.elements(); e.hasMoreElements();)
        {
            String model = (String)e.nextElement();
            dvrModels.addElement(model);
        }
   	
    }
    
    /**
     * Keeps the passed object itself, with no copy.
     */
    public void setSelectedCamera(Setting selectedCamera)
    {
    	this.selectedCamera = selectedCamera;
    }
    
    public void setSelectedDvr(CameraConfig selectedDvr)
    {
    	this.selectedDvr = selectedDvr;
    }
    
    public void setSelectedPreset(ConnectionSettings selectedPreset)
    {
    	this.selectedPreset = selectedPreset;
    }
    
    /**
     * Looks up the stored entry by key, the previous title, copies the edited fields into that
     * stored object and re-files it under the new title, so references taken from enumerateCameras
     * keep pointing at the updated entry. Returns false with no change when key is not stored; an
     * entry already under the new title is replaced without a check.
     */
    public boolean renameCamera(Setting camera)
    {
        Setting old = (Setting)cameras.get(camera.key);
        if (old == null)
        	return false;
        // Removing before the put matters when title equals key: the put then restores the entry,
        // whereas removing after it would drop the entry.
        cameras.remove(camera.key);
        old.copyFrom(camera);
        cameras.put(camera.title, old);
        return true;
    }
    
    /**
     * Same as renameCamera, with oldName as the previous name.
     */
    public boolean renameDvr(CameraConfig dvr)
    {
    	CameraConfig old = (CameraConfig)dvrs.get(dvr.oldName);
    	if (old == null)
    		return false;
    	dvrs.remove(dvr.oldName);
    	old.copyFrom(dvr);
    	dvrs.put(dvr.name, old);
    	return true;    
    }
    
    /**
     * Clearing only drops the reference held in the slot; the tables are untouched.
     */
    public void clearPendingEditCamera()
    {
    	pendingEditCamera = null;
    }
    
    public Setting getPendingEditCamera()
    {
    	return pendingEditCamera;
    }
    
    void setPendingEditCamera(Setting pendingEditCamera)
    {
    	this.pendingEditCamera = pendingEditCamera;
    }
    
    public void clearPendingEditDvr()
    {
    	pendingEditDvr = null;
    }
    
    public CameraConfig getPendingEditDvr()
    {
    	return pendingEditDvr;
    }
    
    void setPendingEditDvr(CameraConfig pendingEditDvr)
    {
    	this.pendingEditDvr = pendingEditDvr;
    }
    
    public void clearPendingEditPreset()
    {
    	pendingEditPreset = null;
    }
    
    public ConnectionSettings getPendingEditPreset()
    {
    	return pendingEditPreset;
    }
    
    void setPendingEditPreset(ConnectionSettings pendingEditPreset)
    {
    	this.pendingEditPreset = pendingEditPreset;
    }
}
