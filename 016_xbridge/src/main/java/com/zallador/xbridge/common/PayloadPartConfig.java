package com.zallador.xbridge.common;

/** Holds the content, content ID and content type of a payload part.
 */
public class PayloadPartConfig {
    
    /**
     * A plain holder with no checks: any field may be null, and all three can be changed after
     * construction.
     */
    private String _content;
    private String _contentId;
    private String _contentType;
    
    public PayloadPartConfig (String content, String contentId) {
      // The two-argument form leaves the content type null.
      this (content, contentId, null);
    }
    
    public PayloadPartConfig (String content, String contentId, String contentType) {
        _content = content;
        _contentType = contentType;
        _contentId = contentId;
    }
    
    /** 
     * Get the value of the part 
     */
    public String getContent() {
        return _content;
    }
    /** 
     * Set the value of the part 
     */
    public void setContent(String c) {
        _content = c;
    }
    /** 
     * Get the media type 
     */
    public String getContentType() {
        return _contentType;
    }
    /** 
     * Set the media type 
     */
    public void setContentType(String ct) {
        _contentType = ct;
    }
    /** 
     * Get the ID 
     */
    public String getContentId() {
        return _contentId;
    }
    /** 
     * Set the value of the id 
     */
    public void setContentId(String ci) {
        _contentId  = ci;
    }
}
