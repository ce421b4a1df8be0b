/*
 * Spring Data repository for email server settings rows, adding a lookup of one row by serviceName
 * that returns an empty Optional when none matches.
 */
package com.fs.service.email.repository;

import com.fs.service.email.repository.models.EmailConfigModel;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EmailConfigRepository extends JpaRepository<EmailConfigModel, Long> {

    Optional<EmailConfigModel> findByServiceName(String serviceName);


}
