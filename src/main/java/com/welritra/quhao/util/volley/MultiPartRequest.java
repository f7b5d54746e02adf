package com.welritra.quhao.util.volley;

import java.io.File;
import java.util.Map;

/**
 * Collects the text fields and file fields of a multipart POST. Each kind is kept in its own map,
 * keyed by field name.
 */
public interface MultiPartRequest 
{
	/**
     * Adds a file to the POST.
     * @param key The key for the file associated with this POST.
     * @param file The file to associate with this POST.
     */
    public void addFileUpload(String key, File file);
    
    /**
     * Add a parameter to the request
     * @param key The key for the parameter associated with this POST.
     * @param stringData The data/Text to associate with this POST.
     */
    public void addStringUpload(String key, String stringData);
    
    /**
     * Returns a map of the string parameters to POST.
     */
    public Map<String, String> getStringUploads();
    
    /**
     * Returns a map of the file parameters to POST.
     */
    public Map<String, File> getFileUploads();

}
