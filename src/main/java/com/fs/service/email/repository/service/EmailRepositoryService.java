/*
 * Sits between callers and the two JPA repositories and hands out only the Info views. Every read
 * maps stored entities through Mapper, and every save maps the view back to an entity first.
 * Lookups by service name or client id return an Optional, so each caller decides what a missing
 * row means. Deletion goes by id alone.
 */
package com.fs.service.email.repository.service;

import com.fs.service.email.repository.EmailConfigRepository;
import com.fs.service.email.repository.Mapper;
import com.fs.service.email.repository.SenderServiceConfigRepository;
import com.fs.service.email.repository.models.EmailConfigModel;
import com.fs.service.email.repository.models.SenderServiceConfigModel;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmailRepositoryService {

    @Autowired
    private EmailConfigRepository emailConfigRepository;

    @Autowired
    private SenderServiceConfigRepository senderServiceConfigRepository;

    @Autowired
    private Mapper mapper;

    /**
     * Loads every sender row and maps each one. An empty table gives an empty list, not null.
     */
    public List<EmailConfigModel.EmailConfigInfo> getEmailConfigInfo() {
        return emailConfigRepository.findAll().stream().map(mapper::map).collect(Collectors.toList());
    }

    public List<SenderServiceConfigModel.SenderServiceConfigInfo> getSenderServiceConfigInfo() {
        return senderServiceConfigRepository.findAll().stream().map(mapper::map).collect(Collectors.toList());
    }

    /**
     * Empty when no sender row has this service name. EmailService turns that into
     * NO_SERVICE_FOUND.
     */
    public Optional<EmailConfigModel.EmailConfigInfo> getEmailConfigInfo(String serviceName) {
        return emailConfigRepository.findByServiceName(serviceName).map(mapper::map);
    }

    public Optional<SenderServiceConfigModel.SenderServiceConfigInfo> getSenderServiceConfigInfo(String clientId) {
        return senderServiceConfigRepository.findByClientId(clientId).map(mapper::map);
    }

    /**
     * Whatever Mapper builds from the view is saved. Under Spring Data save semantics, a null id
     * inserts a new row and an existing id updates that row.
     */
    public void save(EmailConfigModel.EmailConfigInfo emailConfigInfo) {
        emailConfigRepository.save(mapper.map(emailConfigInfo));
    }

    public void save(SenderServiceConfigModel.SenderServiceConfigInfo senderServiceConfigInfo) {
        senderServiceConfigRepository.save(mapper.map(senderServiceConfigInfo));
    }

    /**
     * Only the view's id is used, so its other fields do not affect which row goes.
     */
    public void delete(SenderServiceConfigModel.SenderServiceConfigInfo senderServiceConfigInfo) {
        senderServiceConfigRepository.deleteById(senderServiceConfigInfo.getId());
    }
}
