package com.cf88.service.mis.ini;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Starts the program's own work once the root context is up: InitService.init loads the settings
 * and starts DataRunner's workers. InitService.dispose is not called on the way down: it calls
 * System.exit, which would block inside the JVM's own shutdown. contextDestroyed is written out because
 * the container's servlet API (3.1) has no default for it.
 */
public class InitListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent event) {
        WebApplicationContext context = WebApplicationContextUtils.getRequiredWebApplicationContext(event.getServletContext());
        context.getBean(InitService.class).init(context);
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
    }
}
