/*
 * Holds the two endpoint URLs read from an OpenID discovery document, ignoring every other JSON
 * field during Jackson deserialization.
 */
package digital.nedra.commons.starter.security.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OidcConfigurationDto {

  @JsonProperty("authorization_endpoint")
  private String authorizationEndpoint;

  @JsonProperty("token_endpoint")
  private String tokenEndpoint;
}
