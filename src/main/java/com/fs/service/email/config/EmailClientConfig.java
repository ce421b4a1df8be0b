/*
 * Loads sender definitions from the repository and turns each email configuration record into a
 * ready EmailSender. It keeps two pieces of shared state that the sender factory reads: the sender
 * list and the per-client routing info. createMailSender runs once after injection through
 * @PostConstruct. initClients can run it again to reload both lists, and each run replaces them
 * wholesale rather than merging.
 */
package com.fs.service.email.config;

import com.fs.service.email.repository.models.SenderServiceConfigModel;
import com.fs.service.email.repository.service.EmailRepositoryService;
import com.fs.service.email.security.PasswordEncoder;
import com.fs.service.email.sender.EmailSender;

import jakarta.annotation.PostConstruct;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EmailClientConfig {
    /**
     * Reassigned to a freshly collected list on each reload, so a list obtained earlier is left
     * untouched by later reloads.
     */
    @Getter
    private List<EmailSender> emailSenders;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private EmailRepositoryService emailRepositoryService;

    /**
     * Per-client routing data, holding a default sender name and a group-to-service map, read by
     * the factory when a request gives no service name.
     */
    @Getter
    private List<SenderServiceConfigModel.SenderServiceConfigInfo> senderServiceConfigInfos;

    public void initClients() {
            createMailSender();
    }

    @PostConstruct
    private void createMailSender() {
        senderServiceConfigInfos = emailRepositoryService.getSenderServiceConfigInfo();
        // A null config list is treated as empty, so emailSenders ends up empty rather than null
        // and callers can stream it directly.
        emailSenders = Optional.ofNullable(emailRepositoryService.getEmailConfigInfo())
                .orElse(Collections.emptyList())
                .stream().map(emailConfig -> {

                    Properties props = new Properties();
                    props.put("mail.transport.protocol", emailConfig.getProtocol());
                    props.put("mail.smtp.auth", String.valueOf(emailConfig.isAuth()));
                    props.put("mail.smtp.starttls.enable", String.valueOf(emailConfig.isStarttls()));
                    props.put("mail.debug", String.valueOf(emailConfig.isDebug()));
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    EmailSender mailSender = new EmailSender();
                    mailSender.setServiceName(emailConfig.getServiceName());
                    mailSender.setClientIds(emailConfig.getClientIds());
                    mailSender.setEnabled(emailConfig.isEnabled());
                    mailSender.setHost(emailConfig.getHost());
                    mailSender.setPort(emailConfig.getPort());
                    mailSender.setUsername(emailConfig.getUserName());
                    // The login username doubles as the From address.
                    mailSender.setFromEmail(emailConfig.getUserName());
                    mailSender.setFromName(emailConfig.getFromName());
                    // The stored password is encrypted and is decrypted here, so each sender holds
                    // the value used for SMTP login.
                    mailSender.setPassword(passwordEncoder.decrypt(emailConfig.getPassword()));
                    mailSender.setJavaMailProperties(props);
                    return mailSender;
                }).collect(Collectors.toList());
    }
}
