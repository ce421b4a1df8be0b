package com.fs.service.email.service;

import com.fs.service.email.config.EmailClientConfig;
import com.fs.service.email.exception.BaseException;
import com.fs.service.email.exception.NotFoundException;
import com.fs.service.email.factory.EmailSenderFactory;
import com.fs.service.email.model.payload.request.EmailRequest;
import com.fs.service.email.sender.EmailSender;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import java.io.UnsupportedEncodingException;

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

    public void initClients() {
        emailClientConfig.initClients();
    }

    public void sendEmail(EmailRequest emailRequest) {
        EmailRequest.Header header = emailRequest.getHeader();
        EmailSender emailSender = emailSenderFactory.getEmailSender(header.getClientId(), header.getServiceName(), header.getGroupName());
        if (emailSender == null) throw new NotFoundException(BaseException.ErrorCode.NO_SERVICE_FOUND);
        try {
            MimeMessage message = emailSender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");
            helper.setFrom(StringUtils.defaultIfEmpty(emailRequest.getFromEmail(), emailSender.getFromEmail()),
                    StringUtils.defaultIfEmpty(emailRequest.getFromName(), emailSender.getFromName()));
            if (emailRequest.getTo() != null) helper.setTo(emailRequest.getTo().toArray(new String[0]));
            if (emailRequest.getCc() != null) helper.setCc(emailRequest.getCc().toArray(new String[0]));
            if (emailRequest.getBcc() != null) helper.setBcc(emailRequest.getBcc().toArray(new String[0]));
            helper.setSubject(emailRequest.getSubject());
            if (emailRequest.getHtmlContent() == null) helper.setText(emailRequest.getPlainText());
            else if (emailRequest.getPlainText() == null) helper.setText(emailRequest.getHtmlContent(), true);
            else helper.setText(emailRequest.getPlainText(), emailRequest.getHtmlContent());
            emailSender.send(message);
        } catch (MessagingException | UnsupportedEncodingException | MailException e) {
            throw new BaseException(BaseException.ErrorCode.UNABLE_TO_SEND.getMessage(), BaseException.ErrorCode.UNABLE_TO_SEND,
                    HttpStatus.INTERNAL_SERVER_ERROR, e);
        }
    }
}
