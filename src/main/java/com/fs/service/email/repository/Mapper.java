/*
 * Converts between the stored email and sender config entities and their Info counterparts,
 * flattening collections into single string columns on the way in and expanding them on the way
 * out. Client id sets travel as comma-joined text, while sender email groups travel as JSON text
 * through the injected Jackson ObjectMapper. Each helper turns blank or null input into null
 * rather than an empty value, so callers must null-check the expanded fields.
 */
package com.fs.service.email.repository;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fs.service.email.repository.models.EmailConfigModel;
import com.fs.service.email.repository.models.SenderServiceConfigModel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class Mapper {

    /**
     * Field-injected by Spring, so the JSON helpers only work on a container-managed Mapper, not
     * one created with new.
     */
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Blank or null input gives null, not an empty set. The -1 limit keeps trailing empty pieces
     * and nothing is trimmed, so "a,,b," yields {"a","","b"} and "a, b" yields "a" and " b".
     */
    public Set<String> convertCommaStringToSet(String emailIds){
        return StringUtils.isNoneBlank(emailIds)? new HashSet<>(Arrays.asList(emailIds.split(",",-1))) :null;
    }

    /**
     * A null or empty set gives null. HashSet order is not fixed, so {"a","b"} may be stored as
     * "a,b" or "b,a"; nothing should depend on the string's order.
     */
    public String convertSetToCommaSeparatedString(Set<String> emailIdsSet){
        return CollectionUtils.isEmpty(emailIdsSet)? null : StringUtils.join(emailIdsSet,",");
    }

    /**
     * A null object gives null; a Jackson serialization failure is rethrown as-is without being
     * declared.
     */
    @SneakyThrows
    public String convert(Object object){
        return Objects.nonNull(object)? objectMapper.writeValueAsString(object):null;
    }

    /**
     * Blank text gives null; malformed JSON throws the Jackson exception undeclared instead of
     * returning null.
     */
    @SneakyThrows
    public Map<String,String> convertStringToMap(String jsonString){
        return StringUtils.isNoneBlank(jsonString) ?  objectMapper.readValue(jsonString, new TypeReference<Map<String,String>>(){}) : null;
    }

    /**
     * Entity to DTO: clientIds goes from its comma string to a set, so a stored "" or null becomes
     * null.
     */
    public EmailConfigModel.EmailConfigInfo map(EmailConfigModel emailConfigModel){
        return EmailConfigModel.EmailConfigInfo.builder()
                .id(emailConfigModel.getId())
                .auth(emailConfigModel.isAuth())
                .starttls(emailConfigModel.isStarttls())
                .protocol(emailConfigModel.getProtocol())
                .testConnection(emailConfigModel.isTestConnection())
                .defaultEncoding(emailConfigModel.getDefaultEncoding())
                .debug(emailConfigModel.isDebug())
                .serviceName(emailConfigModel.getServiceName())
                .enabled(emailConfigModel.isEnabled())
                .host(emailConfigModel.getHost())
                .port(emailConfigModel.getPort())
                .userName(emailConfigModel.getUserName())
                .fromName(emailConfigModel.getFromName())
                .bcc(emailConfigModel.getBcc())
                .password(emailConfigModel.getPassword())
                .clientIds(convertCommaStringToSet(emailConfigModel.getClientIds()))
                .build();
    }

    /**
     * DTO to entity: an empty or null clientIds set is stored as null, so an empty set comes back
     * as null after a round trip.
     */
    public EmailConfigModel map(EmailConfigModel.EmailConfigInfo emailConfigInfo){
        return EmailConfigModel.builder()
                .id(emailConfigInfo.getId())
                .auth(emailConfigInfo.isAuth())
                .starttls(emailConfigInfo.isStarttls())
                .protocol(emailConfigInfo.getProtocol())
                .testConnection(emailConfigInfo.isTestConnection())
                .defaultEncoding(emailConfigInfo.getDefaultEncoding())
                .debug(emailConfigInfo.isDebug())
                .serviceName(emailConfigInfo.getServiceName())
                .enabled(emailConfigInfo.isEnabled())
                .host(emailConfigInfo.getHost())
                .port(emailConfigInfo.getPort())
                .userName(emailConfigInfo.getUserName())
                .fromName(emailConfigInfo.getFromName())
                .bcc(emailConfigInfo.getBcc())
                .password(emailConfigInfo.getPassword())
                .clientIds(convertSetToCommaSeparatedString(emailConfigInfo.getClientIds()))
                .build();
    }

    /**
     * Entity to DTO: the emailGroup JSON column is parsed, and a null or blank column gives a null
     * map.
     */
    public SenderServiceConfigModel.SenderServiceConfigInfo map(SenderServiceConfigModel senderServiceConfigModel){
        return SenderServiceConfigModel.SenderServiceConfigInfo.builder()
                .id(senderServiceConfigModel.getId())
                .clientId(senderServiceConfigModel.getClientId())
                .defaultSender(senderServiceConfigModel.getDefaultSender())
                .emailGroup(convertStringToMap(senderServiceConfigModel.getEmailGroup()))
                .build();
    }

    /**
     * DTO to entity: only a null map becomes null; an empty map is written as "{}", which reads
     * back as an empty map, unlike clientIds.
     */
    public SenderServiceConfigModel map(SenderServiceConfigModel.SenderServiceConfigInfo senderServiceConfigInfo){
        return SenderServiceConfigModel.builder()
                .id(senderServiceConfigInfo.getId())
                .clientId(senderServiceConfigInfo.getClientId())
                .defaultSender(senderServiceConfigInfo.getDefaultSender())
                .emailGroup(convert(senderServiceConfigInfo.getEmailGroup()))
                .build();
    }

}
