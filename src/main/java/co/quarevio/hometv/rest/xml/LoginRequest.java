/*
 * Holds the fields of a login request: the session id, username, password, Facebook signed request
 * and token, and a JWT token. Every element is optional, so fields left null are not written out.
 * Plain getters and setters are the only way to fill or read the fields.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;

/**
 * Unlike the response classes here, it carries no Root annotation and declares no constructor, so
 * it starts with every field null.
 */
public class LoginRequest {

    @Element(required = false, name = "session_id")
    private String sessionId;

    @Element(required = false, name = "username")
    private String username;

    @Element(required = false, name = "password")
    private String password;

    @Element(required = false, name = "facebook_raw_singed_request")
    private String facebookRawSingedRequest;

    @Element(required = false, name = "facebook_token")
    private String facebookToken;

    @Element(required = false, name = "jwt_token")
    private String jwtToken;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFacebookRawSingedRequest() {
        return facebookRawSingedRequest;
    }

    public void setFacebookRawSingedRequest(String facebookRawSingedRequest) {
        this.facebookRawSingedRequest = facebookRawSingedRequest;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }
}
