/*
 * Extends the XML editor contract with a registry from service provider ids to class names, a data
 * analysis hook and an auto-update flag.
 */
package com.norrador.xml.datamodel;

import com.norrador.xml.IXMLEditor;

public interface IXMLDataModel extends IXMLEditor {
    
    public void addServiceProvider(String id, String classname) throws IllegalArgumentException;

    public boolean serviceProviderAvailable(String id) throws IllegalArgumentException;

    public String getServiceProvider(String id) throws IllegalArgumentException;

    public void analyzeData();
    
    public void setAutoDataUpdate(boolean flag);
    
    public boolean getAutoUpdateFlag();
}
