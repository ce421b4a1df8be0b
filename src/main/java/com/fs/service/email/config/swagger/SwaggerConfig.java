/*
 * Supplies OpenAPI metadata (title, version, description and license) for the generated API
 * documentation; the class body is empty because the annotation carries the whole definition.
 */
package com.fs.service.email.config.swagger;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.info.License;

import org.springframework.context.annotation.Configuration;

@Configuration
@OpenAPIDefinition(
        info = @Info(title = "Email Service API", version = "1.0", description = "Documentation APIs v1.0",
                license = @License(name = "Sample Organisation", url = "https://vendor.example")) )
public class SwaggerConfig {

}
