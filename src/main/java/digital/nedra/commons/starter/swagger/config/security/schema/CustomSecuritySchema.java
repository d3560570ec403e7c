/*
 * Base for a security scheme tied to one configured flow, whose subclasses build the matching
 * OpenAPI SecurityScheme on demand.
 */
package digital.nedra.commons.starter.swagger.config.security.schema;

import digital.nedra.commons.starter.common.config.properties.SwaggerProperties.SecuritySchemaFlow;

import io.swagger.v3.oas.models.security.SecurityScheme;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public abstract class CustomSecuritySchema {

  private final SecuritySchemaFlow flow;

  public abstract SecurityScheme build();
}
