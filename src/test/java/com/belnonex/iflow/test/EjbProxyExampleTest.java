package com.belnonex.iflow.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.openejb.assembler.classic.Assembler;
import org.apache.openejb.config.ConfigurationFactory;
import org.apache.openejb.jee.EjbJar;
import org.apache.openejb.jee.StatelessBean;
import org.apache.openejb.loader.SystemInstance;
import org.junit.jupiter.api.Test;

/** J38: the example session bean deployed in the embedded EJB container; a client looks it up and calls hello. */
class EjbProxyExampleTest {

    @Test
    void clientCallsHello() throws Exception {
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "org.apache.yoko.rmi.impl.PortableRemoteObjectImpl");
        Properties env = new Properties();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        env.put("openejb.deployments.classpath", "false");
        env.put("openejb.jndiname.format", "iflow.{ejbName}");
        env.put("openejb.embedded.initialcontext.close", "destroy");
        InitialContext ctx = new InitialContext(env);
        try {
            EjbJar ejbJar = new EjbJar();
            ejbJar.addEnterpriseBean(new StatelessBean("EjbProxyExample", EjbProxyExampleBean.class))
                    .setHomeAndRemote(EjbProxyExampleHome.class, EjbProxyExample.class);
            SystemInstance.get().getComponent(Assembler.class)
                    .createApplication(new ConfigurationFactory().configureApplication(ejbJar));

            EjbProxyExampleHome home = (EjbProxyExampleHome) PortableRemoteObject.narrow(
                    ctx.lookup("iflow.EjbProxyExample"), EjbProxyExampleHome.class);
            assertEquals("Hello, Ann!", home.create().hello("Ann"));
        } finally {
            ctx.close();
        }
    }
}
