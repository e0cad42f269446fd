/*
 * Draws a 130x40 captcha image of 6 random characters over 5 random colored lines. The code is
 * stored in Redis under "captcha:" plus the caller's uuid for 300 seconds. verifyCaptcha reads
 * that key, deletes it and compares the stored code case-sensitively with the submitted one. A
 * uuid must first pass through generateCaptcha, and each stored code can be checked only once.
 */
package cn.draravik.utils;

import cn.draravik.exception.BusinessException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public  class CaptchaGenerator {

    // 验证码尺寸
    private static final int WIDTH = 130;
    private static final int HEIGHT = 40;
    private static final int CODE_LENGTH = 6;

    // 验证码字符集
    private static final String CODE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final String CAPTCHA = "captcha:";

    @Autowired
    @Qualifier("kryoRedisTemplate")
    private RedisTemplate redisTemplate;

    public BufferedImage generateCaptcha(String uuid) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // SecureRandom drives both the characters and the colors, so codes cannot be predicted
        // from earlier ones.
        Random random = new SecureRandom();

        // 设置背景颜色
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);

        // 添加干扰线
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT));
        }

        // 生成并绘制验证码文字
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            // CODE_CHARS holds 62 characters (10 digits plus 26 lowercase and 26 uppercase
            // letters), so each position has 62 equally likely choices.
            char c = CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length()));
            code.append(c);

            g.setColor(new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            g.setFont(new Font("Arial", Font.BOLD, 24));
            // Characters sit at x = 10, 30, ..., 110 for i = 0..5, and the baseline at y = 25.
            // This keeps the six 24-point glyphs inside the 130x40 image.
            g.drawString(String.valueOf(c), 20 * i + 10, 25);
        }
        //存入Redis中
        redisTemplate.opsForValue().set(CAPTCHA+uuid, code.toString(), 300L, TimeUnit.SECONDS);

        g.dispose();
        return image;
    }

    public void verifyCaptcha(String captcha,String uuid){
        String originalCaptcha = (String)redisTemplate.opsForValue().get(CAPTCHA+uuid);
        // 图形验证码只能校验一次，校验后即删除
        redisTemplate.delete(CAPTCHA+uuid);
        if (StringUtils.isBlank(originalCaptcha)){
            throw new BusinessException("验证码已过期，请刷新");
        }
        // The comparison is case-sensitive: a stored "aB3x9Q" does not match "ab3x9q". A null
        // submission also fails here.
        if (!originalCaptcha.equals(captcha)){
            throw new BusinessException("图形验证码错误");
        }
    }
}
