package cn.draravik.utils;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The mobile token: a JWT whose subject is the user's phone number, signed with the setting
 * mobile.jwt-secret.
 */
@Component
public class MobileJwtUtil {

    private static Key key;

    @Value("${mobile.jwt-secret}")
    public void setSecret(String secret) {
        MobileJwtUtil.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
    }

    public static String generateToken(String phoneNumber) {
        return Jwts.builder().setSubject(phoneNumber).signWith(key).compact();
    }

    /**
     * The phone number the token was made for, or null when the token is not one of ours.
     */
    public static String parsePlaintext(String token) {
        try {
            return Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).getBody().getSubject();
        } catch (Exception e) {
            return null;
        }
    }
}
