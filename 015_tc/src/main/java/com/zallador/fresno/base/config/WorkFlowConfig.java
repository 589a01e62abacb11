package com.zallador.fresno.base.config;

/**
 * The settings of a workflow of a project.
 */
public class WorkFlowConfig extends Config {
    public WorkFlowConfig() {
    }

    public WorkFlowConfig(ElementKey key, String name) {
        super(key, name);
    }
}
