/*
 * Request body for the email endpoints, carrying recipients, sender identity, subject and plain or
 * HTML content. Its Header names the client, target service, email type and sender group.
 */
package com.fs.service.email.model.payload.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class EmailRequest {
    private Header header;
    private String fromEmail;
    private String fromName;
    private List<String> to;
    private List<String> cc;
    private List<String> bcc;
    private String subject;
    private String plainText;
    private String htmlContent;

    @Getter
    @Setter
    @ToString
    public static class Header {
        private String clientId;
        private String serviceName;
        private String emailType;
        private String groupName;
    }
}
