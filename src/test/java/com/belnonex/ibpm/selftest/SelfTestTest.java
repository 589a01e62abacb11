package com.belnonex.ibpm.selftest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.belnonex.ibpm.selftest.client.JmsCommandSelfTest;
import com.belnonex.iflow.model.util.ModelException;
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

    /** The test JVM has no JMS provider, so no topic is reachable: the self test reports each topic (30062). */
    @Test
    void unreachableTopicsAreReported() {
        EjbJMSSelfTest test = new EjbJMSSelfTest();
        test.tsetJMSTopicConnection();
        assertFalse(test.getExceptions().isEmpty());
        for (Object e : test.getExceptions()) assertEquals(30062, ((ModelException) e).getErrorCode());
    }
}
