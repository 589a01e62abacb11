/*
 * Shared string constants for writing and parsing MIME headers and multipart bodies: parameter
 * names, delimiters, header names and content-type values.
 */
package com.zallador.xbridge.util;

public interface MimeUtil {
    // parameters
    final String S_CharSet = "charset";
    final String S_Boundary = "boundary";


    // symbols
    final String S_Hyphens = "--";
    final String S_Slash = "/";
    final String S_List_Separator = ",";
    final String S_Less_Sign = "<";
    final String S_Greater_Sign = ">";

    // id
    final String S_Unknown_Message_ID = "UnknownMessageID";
    final String S_Message_ID = "Message-ID";

    // content
    final String S_Content_Prefix = "Content-";
    /**
     * Header names are built from the common prefix, so this is "Content-ID" and the transfer
     * encoding header below is "Content-Transfer-Encoding".
     */
    final String S_Content_ID = S_Content_Prefix + "ID";
    final String S_Content_ID_Protocol = "cid:";
    final String S_Content_Type = S_Content_Prefix + "Type";
    final String S_Content_Length = S_Content_Prefix + "Length";
    final String S_Content_Transfer_Encoding = S_Content_Prefix + "Transfer-Encoding";

    // type, subtype
    final String S_MultipartType = "multipart/*";
    final String S_Multipart_Related = "multipart/related";

    final String S_Multipart = "multipart";
    final String S_Related_Subtype = "related";
    final String S_mixed_Subtype = "mixed";
    final String S_Current_Content_ID = "Current-Content-ID";
    final String S_Start = "start";
    final String S_All = "all";
    /**
     * Evaluates to "xbd.all".
     */
    final String S_xbdAll = "xbd." + S_All;
}
