package com.belnonex.ibpm.selftest;

import com.belnonex.ibpm.selftest.client.JmsCommandSelfTest;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.test.TestServer;

import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client's JMS command self test against the running server (ServerConnection.testConnection
 * is tested in ServerJobsTest): JmsCommandSelfTest makes a temporary plan and instance, posts a
 * getMyWorkitems command on the command topic whose answer must list the instance's work item, and
 * deletes both.
 */
class SelfTestTest {

    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.prepare().start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) server.close();
    }

    @Test
    void jmsCommandSelfTestPasses() throws Exception {
        Properties client = new Properties();
        try (InputStream in = SelfTestTest.class.getClassLoader().getResourceAsStream("iFlowClient.properties")) {
            client.load(in);
        }
        WFAdminSession s = server.login();
        new JmsCommandSelfTest(s, TestServer.USER, TestServer.PASSWORD, client).test();
        s.logOut();
    }
}
