/*
 * Picks the EmailSender for a client, either by an explicit service name or, when none is given,
 * through the client's routing info: its group map first, then its default sender. Both lookups
 * read the lists held by EmailClientConfig, so results follow the latest reload.
 */
package com.fs.service.email.factory;

import com.fs.service.email.config.EmailClientConfig;
import com.fs.service.email.repository.models.SenderServiceConfigModel;
import com.fs.service.email.sender.EmailSender;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EmailSenderFactory {

    @Autowired
    private EmailClientConfig emailClientConfig;

    /**
     * Example: with clientId "c1", no serviceName and groupName "billing", a c1 group entry
     * billing→"ses" is used; otherwise c1's default sender is used and the result is flagged as
     * default. Returns null when no name resolves or no enabled sender matches both the name and
     * the client.
     */
    public EmailSender getEmailSender(String clientId, String serviceName, String groupName) {
        boolean defaultSender = false;
        if (StringUtils.isEmpty(serviceName) && emailClientConfig.getSenderServiceConfigInfos() != null) {
            SenderServiceConfigModel.SenderServiceConfigInfo senderServiceConfigInfo = emailClientConfig.getSenderServiceConfigInfos()
                    .stream().filter(serviceConfigInfo -> StringUtils.equals(serviceConfigInfo.getClientId(), clientId))
                    .findFirst().orElse(null);
            if (senderServiceConfigInfo != null) {
                if (StringUtils.isNoneEmpty(groupName) && senderServiceConfigInfo.getEmailGroup() != null) serviceName = senderServiceConfigInfo.getEmailGroup().get(groupName);
                if (StringUtils.isEmpty(serviceName)) {
                    defaultSender = true;
                    serviceName = senderServiceConfigInfo.getDefaultSender();
                }
            }
        }

        if (StringUtils.isNoneEmpty(serviceName)) {
            String finalServiceName = serviceName;
            EmailSender resolvedEmailSender = emailClientConfig.getEmailSenders().stream()
                    .filter(emailSender -> emailSender.isEnabled() &&
                            emailSender.getClientIds() != null && emailSender.getClientIds().contains(clientId) &&
                            emailSender.getServiceName().equals(finalServiceName)
                    ).findFirst().orElse(null);

            if (Objects.nonNull(resolvedEmailSender)) {
                // The flag is written on the shared sender object and stays until a later lookup
                // of that sender overwrites it.
                resolvedEmailSender.setDefaultSender(defaultSender);
            }
            return resolvedEmailSender;
        }
        return null;
    }
}
