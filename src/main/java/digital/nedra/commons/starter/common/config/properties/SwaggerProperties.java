/*
 * Binds settings under the swagger prefix: path patterns, plus a nested security section that
 * lists which OAuth2 flows to offer.
 */
package digital.nedra.commons.starter.common.config.properties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "swagger")
public class SwaggerProperties {

  private String[] allowedPaths;
  /**
   * Starts non-null, so an absent swagger.security section leaves an empty flow list rather than
   * null.
   */
  private Security security = new Security();

  @Data
  public static class Security {

    private List<SecuritySchemaFlow> flows = new ArrayList<>();
  }

  public enum SecuritySchemaFlow {
    AUTHORIZATION_CODE,
    IMPLICIT
  }
}
