/*
 * Adapts a SysUser to Spring Security's UserDetails. Username and password are read from the
 * SysUser on each call, and the authority list is rebuilt from the permission strings every time
 * it is asked for. The constructor sets only userId, sysUser and permissions, so token, loginTime
 * and expireTime stay null until they are set.
 */
package cn.draravik.entity.dto;

import cn.draravik.entity.po.SysUser;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The signed-in admin or store user kept in Redis under its session token; its permissions are
 * the granted authorities.
 */
@Data
@NoArgsConstructor
public class LoginUser implements UserDetails {

    private static final long serialVersionUID = 1L;

    private Integer userId;

    private SysUser sysUser;

    private Set<String> permissions;

    private String token;

    private Long loginTime;

    private Long expireTime;

    public LoginUser(Integer userId, SysUser sysUser, Set<String> permissions) {
        this.userId = userId;
        this.sysUser = sysUser;
        this.permissions = permissions;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // Each permission string becomes one SimpleGrantedAuthority; a null permissions set throws
        // here.
        return permissions.stream().map(SimpleGrantedAuthority::new).collect(Collectors.toList());
    }

    @Override
    public String getPassword() {
        // Delegates to sysUser, so a LoginUser built with the no-arg constructor throws here until
        // sysUser is set.
        return sysUser.getPassword();
    }

    @Override
    public String getUsername() {
        return sysUser.getUsername();
    }

    @Override
    public boolean isAccountNonExpired() {
        // These four checks all return true, so expiry, locking and disabling are not decided by
        // this class.
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
