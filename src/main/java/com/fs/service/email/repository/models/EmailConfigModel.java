/*
 * JPA entity holding one set of mail-server settings, plus a nested builder-only Info type with
 * the same fields. The two differ only in clientIds: the entity keeps one comma-separated string
 * column, while Info keeps a set, and Mapper converts between them.
 */
package com.fs.service.email.repository.models;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Entity
public class EmailConfigModel {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long      id;
    private boolean   auth;
    private boolean   starttls;
    private String    protocol;
    private boolean   testConnection;
    private String    defaultEncoding;
    private boolean   debug;
    private String    serviceName;
    private boolean   enabled;
    private String    host;
    /**
     * Primitive, so a builder that never sets port leaves it 0; the boolean flags likewise default
     * to false.
     */
    private int       port;
    private String    userName;
    private String    fromName;
    private String    bcc;
    private String    password;
    private String    clientIds;


    @Builder
    @Getter
    @Setter
    public static class EmailConfigInfo{
        private Long      id;
        private boolean   auth;
        private boolean   starttls;
        private String    protocol;
        private boolean   testConnection;
        private String    defaultEncoding;
        private boolean   debug;
        private String    serviceName;
        private boolean   enabled;
        private String    host;
        private int       port;
        private String    userName;
        private String    fromName;
        private String    bcc;
        private String    password;
        private Set<String> clientIds;
    }
}
