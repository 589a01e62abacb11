package com.belnonex.ibpm.selftest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.ibpm.selftest.client.JmsCommandSelfTest;
import com.belnonex.iflow.common.ServerConnection;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.test.TestServer;

import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J13, the client self tests against the running server: ServerConnection.testConnection (EJB and
 * JMS reachable) and JmsCommandSelfTest (a temporary plan, an instance, a getMyWorkitems command on
 * the command topic whose answer must list the instance's work item; clean-up deletes both).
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
    void connectionAndJmsCommandSelfTestsPass() throws Exception {
        Properties client = new Properties();
        try (InputStream in = SelfTestTest.class.getClassLoader().getResourceAsStream("iFlowClient.properties")) {
            client.load(in);
        }
        Object[] problems = ServerConnection.testConnection((Properties) client.clone()); // null: none
        assertTrue(problems == null || problems.length == 0, java.util.Arrays.toString(problems));
        WFAdminSession s = server.login();
        new JmsCommandSelfTest(s, TestServer.USER, TestServer.PASSWORD, client).test();
        s.logOut();
    }
}
