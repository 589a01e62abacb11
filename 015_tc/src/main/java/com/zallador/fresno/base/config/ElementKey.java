package com.zallador.fresno.base.config;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * Names one element of a repository: the repository root (such as "file" or a project name) and
 * the element's URI within it. Its string form is <code>root:uri</code>, e.g. "file:/tmp/a.xml".
 */
public class ElementKey implements Serializable {
    private String _repositoryRoot;
    private String _uri;

    public ElementKey(String uri, String repositoryRoot) {
        _uri = uri;
        _repositoryRoot = repositoryRoot;
    }

    /** Parses the string form <code>root:uri</code>; without a colon the root is empty. */
    public ElementKey(String key) {
        int colon = key.indexOf(':');
        _repositoryRoot = colon < 0 ? "" : key.substring(0, colon);
        _uri = key.substring(colon + 1);
    }

    public ElementKey(ElementKey key) {
        this(key._uri, key._repositoryRoot);
    }

    public String getURI() {
        return _uri;
    }

    public String getRepositoryRoot() {
        return _repositoryRoot;
    }

    public void setRepositoryRoot(String repositoryRoot) {
        _repositoryRoot = repositoryRoot;
    }

    /** The key as an absolute URL, %-escapes decoded and without any user:password part. */
    public String getUnescapedAbsoluteURLWithoutUserInfo() {
        String url = toString();
        try {
            URI u = new URI(url);
            if (u.getRawUserInfo() != null) {
                url = new URI(u.getScheme(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getFragment()).toString();
            }
            return URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
        } catch (URISyntaxException e) {
            return url;
        } catch (java.io.UnsupportedEncodingException e) {
            return url;
        }
    }

    public boolean equals(Object o) {
        return o instanceof ElementKey && toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _repositoryRoot + ":" + _uri;
    }
}
