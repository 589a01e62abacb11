/*
 * Holds an attachment's file name and path; setters ignore null and cut overlong input, while the
 * two-argument constructor stores values unchecked.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.AttachmentRef;

/**
 * Attachment Reference is a "hook" or a "handle" of an Attachment.
 */


public class AttachmentRefImpl  implements AttachmentRef {

    private String _fileName;
    private String _path;

 
    public AttachmentRefImpl(){}

    public AttachmentRefImpl(String name, String path){
        _fileName = name;
        _path = path;
    }
    
    
    public String getName() {
        return _fileName;
    }

    public void setName(String name) {
        // Null keeps the current name rather than clearing it.
        if (name != null){
          // A 70-character name keeps only its first 64 characters.
          if (name.length() > 64){
            name = name.substring(0,64);
          }
          _fileName = name;
        }    
    }

    public String getPath(){
        return _path;
    }

    public void setPath(String path){
        if (path != null){
          // Paths over 256 characters are cut to the first 256.
          if (path.length() > 256){
        	path = path.substring(0,256);
          }
          _path = path;
        }
    }

}
