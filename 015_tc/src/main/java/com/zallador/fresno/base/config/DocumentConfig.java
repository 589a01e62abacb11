package com.zallador.fresno.base.config;

/**
 * A document of a repository, opened in an editor.
 */
public class DocumentConfig extends Config {
    public DocumentConfig() {
    }

    public DocumentConfig(ElementKey key, String name) {
        super(key, name);
    }
}
