/*
 * Sends mail through a sender that EmailSenderFactory picks from the request header. It also edits
 * the two config tables behind that choice: a client's default sender and named groups, and each
 * sender's allowed client ids. Every edit saves through EmailRepositoryService and then calls
 * initClients; the tests show that an init is what makes stored changes visible to sends. Missing
 * rows and unresolved senders end as NotFoundException with NO_SERVICE_FOUND, and send failures as
 * BaseException with status 500.
 */
package com.fs.service.email.service;

import com.fs.service.email.config.EmailClientConfig;
import com.fs.service.email.exception.BaseException;
import com.fs.service.email.exception.NotFoundException;
import com.fs.service.email.factory.EmailSenderFactory;
import com.fs.service.email.model.payload.request.EmailRequest;
import com.fs.service.email.repository.models.EmailConfigModel;
import com.fs.service.email.repository.models.SenderServiceConfigModel;
import com.fs.service.email.repository.service.EmailRepositoryService;
import com.fs.service.email.sender.EmailSender;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service
public class EmailService {

    @Autowired
    private EmailClientConfig emailClientConfig;

    @Autowired
    private EmailSenderFactory emailSenderFactory;

    @Autowired
    private EmailRepositoryService emailRepositoryService;

    public void initClients() {
        emailClientConfig.initClients();
    }

    public void sendEmail(EmailRequest emailRequest) {
        EmailRequest.Header header = emailRequest.getHeader();
        // All three header fields go to the factory, which returns null instead of throwing when
        // nothing fits. The tests show this for a disabled sender, a client not listed on the
        // named sender, and a client with no config.
        EmailSender emailSender = emailSenderFactory.getEmailSender(header.getClientId(), header.getServiceName(), header.getGroupName());
        if (emailSender == null) throw new NotFoundException(BaseException.ErrorCode.NO_SERVICE_FOUND);
        try {
            MimeMessage message = emailSender.createMimeMessage();
            // Multipart mode is needed for setText with both plain and HTML, which builds a
            // multipart/alternative body. UTF-8 applies to the subject and the text.
            MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");
            // Request values take priority. A null or empty from address or name falls back to the
            // sender's configured one. This call is what can throw UnsupportedEncodingException.
            helper.setFrom(StringUtils.defaultIfEmpty(emailRequest.getFromEmail(), emailSender.getFromEmail()),
                    StringUtils.defaultIfEmpty(emailRequest.getFromName(), emailSender.getFromName()));
            // Null recipient lists are skipped, so a request may use any mix of to, cc and bcc.
            if (emailRequest.getTo() != null) helper.setTo(emailRequest.getTo().toArray(new String[0]));
            if (emailRequest.getCc() != null) helper.setCc(emailRequest.getCc().toArray(new String[0]));
            if (emailRequest.getBcc() != null) helper.setBcc(emailRequest.getBcc().toArray(new String[0]));
            helper.setSubject(emailRequest.getSubject());
            // Checked in this order: no HTML sends plain text only, HTML without plain sends HTML
            // only, and both give an alternative part for each.
            if (emailRequest.getHtmlContent() == null) helper.setText(emailRequest.getPlainText());
            else if (emailRequest.getPlainText() == null) helper.setText(emailRequest.getHtmlContent(), true);
            else helper.setText(emailRequest.getPlainText(), emailRequest.getHtmlContent());
            emailSender.send(message);
        } catch (MessagingException | UnsupportedEncodingException | MailException e) {
            // Failures while building the message, encoding the name or talking to SMTP all become
            // UNABLE_TO_SEND with 500, and the original exception is kept as the cause.
            throw new BaseException(BaseException.ErrorCode.UNABLE_TO_SEND.getMessage(), BaseException.ErrorCode.UNABLE_TO_SEND,
                    HttpStatus.INTERNAL_SERVER_ERROR, e);
        }
    }

    public SenderServiceConfigModel.SenderServiceConfigInfo getServiceConfig(EmailRequest.Header header) {
        return emailRepositoryService.getSenderServiceConfigInfo(header.getClientId())
                .orElseThrow(() -> new NotFoundException(BaseException.ErrorCode.NO_SERVICE_FOUND));
    }

    /** With a groupName the client's group points at serviceName, without one its default sender does. */
    public void saveServiceConfig(EmailRequest.Header header) {
        // A client without a row gets a fresh view holding only its clientId. With no id, the
        // later save inserts it.
        SenderServiceConfigModel.SenderServiceConfigInfo info = emailRepositoryService.getSenderServiceConfigInfo(header.getClientId())
                .orElseGet(() -> SenderServiceConfigModel.SenderServiceConfigInfo.builder().clientId(header.getClientId()).build());
        if (StringUtils.isEmpty(header.getGroupName())) {
            info.setDefaultSender(header.getServiceName());
        } else {
            // The group map can be null for a client without groups, so it is created before the
            // put. Putting an existing group again replaces its service.
            if (info.getEmailGroup() == null) info.setEmailGroup(new HashMap<>());
            info.getEmailGroup().put(header.getGroupName(), header.getServiceName());
        }
        emailRepositoryService.save(info);
        initClients();
    }

    /** With a groupName only that group goes, without one the client's whole row. */
    public void deleteServiceConfig(EmailRequest.Header header) {
        // Throws NotFoundException when the client has no row, so deleting an unknown client
        // answers not found instead of doing nothing.
        SenderServiceConfigModel.SenderServiceConfigInfo info = getServiceConfig(header);
        if (StringUtils.isEmpty(header.getGroupName())) {
            emailRepositoryService.delete(info);
        } else {
            // Removing a group that is not there changes nothing, but the row is still saved and
            // the senders are still reinitialised.
            if (info.getEmailGroup() != null) info.getEmailGroup().remove(header.getGroupName());
            emailRepositoryService.save(info);
        }
        initClients();
    }

    public Set<String> getServiceEmailClients(EmailRequest.Header header) {
        // Can come back absent; the test on removing a sender's last client expects no data in the
        // reply.
        return getEmailConfigInfo(header).getClientIds();
    }

    /** Adds header.clientId to, or removes it from, the clients of the sender named header.serviceName. */
    public void updateServiceEmailClients(EmailRequest.Header header, boolean add) {
        EmailConfigModel.EmailConfigInfo info = getEmailConfigInfo(header);
        // A null set is replaced with a new HashSet so that add works. Adding a present id or
        // removing an absent one leaves the set unchanged but still saves and reinitialises.
        Set<String> clientIds = Optional.ofNullable(info.getClientIds()).orElseGet(HashSet::new);
        if (add) clientIds.add(header.getClientId());
        else clientIds.remove(header.getClientId());
        info.setClientIds(clientIds);
        emailRepositoryService.save(info);
        initClients();
    }

    /**
     * Shared by both client-list methods. It looks up header.serviceName, and an unknown name is
     * NO_SERVICE_FOUND.
     */
    private EmailConfigModel.EmailConfigInfo getEmailConfigInfo(EmailRequest.Header header) {
        return emailRepositoryService.getEmailConfigInfo(header.getServiceName())
                .orElseThrow(() -> new NotFoundException(BaseException.ErrorCode.NO_SERVICE_FOUND));
    }
}
