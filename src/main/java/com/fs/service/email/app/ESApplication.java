/*
 * Boots the email service as a Spring Boot application, scanning components under the
 * com.fs.service.* pattern and wiring JPA repositories and entities from the email repository
 * packages.
 */
package com.fs.service.email.app;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.mail.MailSenderAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * Spring's mail sender and default user-details auto-configuration are excluded, so no mail sender
 * bean is built from application properties; senders come from the client config instead.
 */
@SpringBootApplication
@ComponentScan("com.fs.service.*")
@EnableJpaRepositories(basePackages = "com.fs.service.email.repository")
@EntityScan(basePackages = "com.fs.service.email.repository.models")
@EnableAutoConfiguration(exclude = {MailSenderAutoConfiguration.class, UserDetailsServiceAutoConfiguration.class})
public class ESApplication {
    public static void main(String[] args) {
        SpringApplication.run(ESApplication.class, args);
    }
}
