/*
 * Binds settings under the oauth2 prefix (client credentials, requested scopes, and the
 * authorization and token endpoint URLs), with Lombok accessors.
 */
package digital.nedra.commons.starter.common.config.properties;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "oauth2")
public class OAuth2Properties {

  private String clientId;
  private String clientSecret;
  private List<String> scopes;
  private String authorizationUrl;
  private String tokenUrl;
}
