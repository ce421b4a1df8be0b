/*
 * Exposes the email service over REST under /service/v1/email for sending mail, managing a
 * service's configuration and its client list, a health check and reloading sender clients. The
 * configuration and client endpoints use only the header of the EmailRequest body. Each endpoint
 * delegates to EmailService and wraps the outcome in a GeneralResponse with success true, so
 * failures surface only as exceptions thrown by the service.
 */
package com.fs.service.email.controller;

import com.fs.service.email.model.payload.request.EmailRequest;
import com.fs.service.email.model.payload.response.GeneralResponse;
import com.fs.service.email.service.EmailService;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/service/v1/email")
public class EmailController {

    private final EmailService emailService;

    public EmailController(EmailService emailService) {
        this.emailService = emailService;
    }

    /**
     * Success is reported once sendEmail returns; any error propagates as an exception rather than
     * a false flag.
     */
    @PostMapping("/send")
    public GeneralResponse sendEmail(@RequestBody EmailRequest emailRequest) {
        emailService.sendEmail(emailRequest);
        return GeneralResponse.builder().success(true).build();
    }

    @PostMapping("/service/config")
    public GeneralResponse serviceConfig(@RequestBody EmailRequest emailRequest) {
        emailService.saveServiceConfig(emailRequest.getHeader());
        return GeneralResponse.builder().success(true).build();
    }

    @DeleteMapping("/service/config")
    public GeneralResponse deleteServiceConfig(@RequestBody EmailRequest emailRequest) {
        emailService.deleteServiceConfig(emailRequest.getHeader());
        return GeneralResponse.builder().success(true).build();
    }

    /**
     * The header is read from a request body even on GET, so callers must send a JSON body with
     * this request.
     */
    @GetMapping("/service/config")
    public GeneralResponse getServiceConfig(@RequestBody EmailRequest emailRequest) {
        return GeneralResponse.builder().success(true).data(emailService.getServiceConfig(emailRequest.getHeader())).build();
    }

    /**
     * The same service method serves both mappings; true is passed for POST and false for the
     * DELETE mapping below.
     */
    @PostMapping("/service/email/clients")
    public GeneralResponse serviceEmailClients(@RequestBody EmailRequest emailRequest) {
        emailService.updateServiceEmailClients(emailRequest.getHeader(), true);
        return GeneralResponse.builder().success(true).build();
    }

    @DeleteMapping("/service/email/clients")
    public GeneralResponse deleteServiceEmailClients(@RequestBody EmailRequest emailRequest) {
        emailService.updateServiceEmailClients(emailRequest.getHeader(), false);
        return GeneralResponse.builder().success(true).build();
    }

    @GetMapping("/service/email/clients")
    public GeneralResponse getServiceEmailClients(@RequestBody EmailRequest emailRequest) {
        return GeneralResponse.builder().success(true).data(emailService.getServiceEmailClients(emailRequest.getHeader())).build();
    }

    @GetMapping("/health")
    public String test() {
        return "Email service up";
    }

    /**
     * Delegates to the service's initClients and reads no request body.
     */
    @GetMapping("/init/clients")
    public GeneralResponse initClients() {

        emailService.initClients();
        return GeneralResponse.builder().success(true).build();
    }

}
