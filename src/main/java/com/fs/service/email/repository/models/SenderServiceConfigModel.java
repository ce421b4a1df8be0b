package com.fs.service.email.repository.models;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Persisted choice of senders for one client: its default sender and its email groups.
 */
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Entity
public class SenderServiceConfigModel {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long      id;
    /**
     * Read back through findByClientId as an Optional, so each client keeps at most one row.
     */
    private String    clientId;
    /**
     * Service name used when a send names no service and its group is missing or unmapped.
     */
    private String    defaultSender;
    /**
     * JSON object of group name to service name, read into a map by Mapper.
     */
    private String    emailGroup;

    /**
     * Non-persisted view of the entity with emailGroup as a map; converted only through Mapper.
     */
    @Builder
    @Getter
    @Setter
    public static class SenderServiceConfigInfo{
        /**
         * Null for a config not yet saved, so saving it inserts a new row.
         */
        private Long      id;
        private String    clientId;
        private String    defaultSender;
        private Map<String,String> emailGroup;
    }
}
