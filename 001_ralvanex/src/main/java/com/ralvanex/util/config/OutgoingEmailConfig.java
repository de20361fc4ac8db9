package com.ralvanex.util.config;

import com.ralvanex.util.props.StructuredProperties;

import java.util.Properties;

import lombok.Getter;
import lombok.ToString;

/**
 * SMTP settings for outgoing email, read below the given key prefixes. Keys: {@code host}
 * (default localhost), {@code port} (default 25), {@code user}, {@code password} (login only
 * when a user is set), {@code ssl} (SMTPS, default false), {@code starttls} (default false),
 * {@code from} (sender of emails that set none) and {@code timeout} (millis, default 30000).
 */
@Getter
@ToString(exclude = "password")
public class OutgoingEmailConfig {

    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final boolean ssl;
    private final boolean starttls;
    private final String from;
    private final int timeout;

    public OutgoingEmailConfig(Properties props, String... prefixes) {
        StructuredProperties sp = new StructuredProperties(props, prefixes);
        host = sp.getString("host", "localhost").trim();
        port = sp.getInteger("port", 25);
        user = sp.getString("user");
        password = sp.getString("password");
        ssl = sp.getBoolean("ssl", false);
        starttls = sp.getBoolean("starttls", false);
        from = sp.getString("from");
        timeout = sp.getInteger("timeout", 30000);
    }
}
