package com.fs.service.email.sender;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * One SMTP sender from the email config table, with the clients that may use it.
 */
@Getter
@Setter
public class EmailSender extends JavaMailSenderImpl {
    private String      serviceName;
    /**
     * Clients allowed to send through this sender; a send from any other client is answered not
     * found.
     */
    private Set<String> clientIds;
    private boolean     enabled;
    private String      fromEmail;
    private String      fromName;
    private boolean     defaultSender;
}
