/*
 * Spring Data repository for per-client sender settings, finding one row by clientId or an empty
 * Optional.
 */
package com.fs.service.email.repository;

import com.fs.service.email.repository.models.SenderServiceConfigModel;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SenderServiceConfigRepository extends JpaRepository<SenderServiceConfigModel, Long> {

    Optional<SenderServiceConfigModel> findByClientId(String clientId);
}
