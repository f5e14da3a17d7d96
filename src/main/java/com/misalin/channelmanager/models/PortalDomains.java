package com.misalin.channelmanager.models;

/**
 * One booking channel: its id and its name.
 */
public class PortalDomains {
    private String Id, Domain;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDomain() {
        return Domain;
    }

    public void setDomain(String domain) {
        Domain = domain;
    }
}
