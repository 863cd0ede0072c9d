/*
 * Switches the camera flash between torch and off by rewriting the parameters of the camera held
 * by CameraManager, and records the last successful switch in a flag.
 */
package com.oblanix.zxing;

import android.hardware.Camera;

public class LightControl
{
	Camera m_Camera;
    /**
     * Changes only after setParameters succeeds, so a failed switch leaves getIsOn reporting the
     * previous state.
     */
    boolean m_isOn = false;

    public boolean getIsOn(){
    	return m_isOn;
    }
    
    public void turnOn(){		
        try {        	
    		// Fetched again on each call rather than reusing the stored reference.
    		m_Camera = CameraManager.get().getCamera();
			Camera.Parameters mParameters = m_Camera.getParameters();
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			m_Camera.setParameters(mParameters);
			m_isOn = true;
		} catch (Exception e) {
		  // flash not available; ignored
		}        
    }
    
    public void turnOff()
    {
		 try {        	
    		m_Camera = CameraManager.get().getCamera();	     
			Camera.Parameters mParameters = m_Camera.getParameters();
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			m_Camera.setParameters(mParameters);
			m_isOn = false;
	    } catch (Exception e) {
		  // flash not available; ignored
		}        	
    }
}
