/*
 * Handles mobile app sign-in. The flow is: get a numeric uuid, fetch a captcha image for it, then
 * request an SMS code, which needs the captcha to pass. The SMS code is stored in Redis under the
 * bare phone number for five minutes. Login by code checks it against Redis, with a per-number
 * failure counter, but only under the "prod" profile. One-click login instead requires the
 * request's encrypted text to decrypt to a fixed value. Both login paths get the user from
 * UserService and return its fields plus a JWT built from the phone number.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.vo.MobileAppLoginRequestVO;
import cn.draravik.entity.vo.MobileAppUserVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.exception.BusinessException;
import cn.draravik.service.UserService;
import cn.draravik.utils.AESUtil;
import cn.draravik.utils.CaptchaGenerator;
import cn.draravik.utils.MobileJwtUtil;
import cn.draravik.utils.SendSmsUtil;

import com.alibaba.fastjson2.JSONObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * mobile app 登录
 **/
@RestController
@RequestMapping("/mobileApp/login")
public class LoginController {

    private static final Logger log = LoggerFactory.getLogger(LoginController.class);

    @Resource
    private UserService userService;

    @Resource
    private CaptchaGenerator captchaGenerator;

    /**
     * Only the exact profile name "prod" turns on real SMS sending and code checking. Every other
     * profile skips verification in loginByPhoneCode.
     */
    @Value("${spring.profiles.active}")
    private String active;

    @Autowired
    @Qualifier("kryoRedisTemplate")
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * The value that vo.getPlainText() must decrypt to before a one-click login goes ahead.
     */
    private static final String PLAIN_TEXT = "draravik.jkzy";

    /**
     * 一键登录
     *
     * @param vo
     * @return
     */
    @PostMapping("/oneClick")
    public ResultData loginByPhone(@RequestBody MobileAppLoginRequestVO vo) throws Exception {
        // A decryption failure propagates as an exception, and a wrong plaintext becomes a
        // BusinessException. Either way, no user is looked up.
        String decrypt = AESUtil.decrypt(vo.getPlainText());
        if (!PLAIN_TEXT.equals(decrypt)) {
            throw new BusinessException("密文错误");
        }
        // The token is built from the phone number on the returned user, not from the request's
        // phone number.
        MobileAppUser appUser = userService.userLogin(vo.getPhoneNumber());
        // jwt 生成
        String token = MobileJwtUtil.generateToken(appUser.getPhoneNumber());

        ResultData<MobileAppUserVO> resultData = new ResultData<>();
        resultData.setCode(ResultData.SUCCESS_CODE);
        MobileAppUserVO userVO = new MobileAppUserVO();
        BeanUtils.copyProperties(appUser, userVO);
        userVO.setToken(token);
        resultData.setData(userVO);
        return resultData;
    }

    /**
     * 登录
     *
     * @param phoneNumber
     * @param code
     * @return
     */
    @PostMapping("/loginByPhoneCode")
    public ResultData<MobileAppUserVO> loginByPhoneCode(@RequestParam("phoneNumber") String phoneNumber,
                                         @RequestParam("code") String code) {

        // 手机号验证码验证
        if ("prod".equals(active)) {
            // The key is the bare phone number, the same key sendPhoneCode writes. A missing or
            // blank value means the code was never sent, has expired, or was cleared after use or
            // too many failures.
            String cacheCode = (String) redisTemplate.opsForValue().get(phoneNumber);
            String failsKey = "fails:" + phoneNumber;
            if (StringUtils.isBlank(cacheCode)) {
                throw new BusinessException("手机验证码已过期");
            }
            if (!cacheCode.equals(code)) {
                // 同一验证码错5次即作废
                Long fails = redisTemplate.opsForValue().increment(failsKey);
                redisTemplate.expire(failsKey, 5 * 60, TimeUnit.SECONDS);
                if (fails != null && fails >= 5) {
                    redisTemplate.delete(Arrays.asList(phoneNumber, failsKey));
                }
                throw new BusinessException("验证码错误");
            }
            // 验证码只能用一次
            redisTemplate.delete(Arrays.asList(phoneNumber, failsKey));
        }

        MobileAppUser appUser = userService.userLogin(phoneNumber);
        // jwt 生成
        String token = MobileJwtUtil.generateToken(appUser.getPhoneNumber());

        ResultData<MobileAppUserVO> resultData = new ResultData<>();
        resultData.setCode(ResultData.SUCCESS_CODE);
        MobileAppUserVO userVO = new MobileAppUserVO();
        BeanUtils.copyProperties(appUser, userVO);
        userVO.setToken(token);
        resultData.setData(userVO);
        return resultData;
    }

    /**
     * 发送手机验证码
     *
     * @param phoneNumber
     * @param captcha
     * @param uuid
     * @return
     */
    @PostMapping("/sendPhoneCode")
    public ResultData sendPhoneCode(@RequestParam("phoneNumber") String phoneNumber,
                                    @RequestParam("captcha") String captcha,
                                    @RequestParam("uuid") String uuid) {
        // 验证码校验
        captchaGenerator.verifyCaptcha(captcha, uuid);

        if ("prod".equals(active)) {
            // 生产环境，真实发送短信验证码
            String phoneCode = String.format("%06d", new SecureRandom().nextInt(1000000));
            log.info("手机验证码已生成");
            try {
                String smsAnswer = SendSmsUtil.sendPhoneCode(phoneNumber, phoneCode);
                JSONObject res = JSONObject.parseObject(smsAnswer);
                Integer statusCode = res.getInteger("statusCode");
                // The code is stored only when the SMS response carries statusCode 200. On any
                // other answer nothing is cached, and a later login reports an expired code.
                if (statusCode != null && statusCode == 200) {
                    // 设置redis 5分钟
                    redisTemplate.opsForValue().set(phoneNumber, phoneCode, 5 * 60, TimeUnit.SECONDS);
                    return ResultData.success();
                }
                return ResultData.failure(ResultData.FAIL_CODE, "验证码发送失败");
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                // Checked failures from the SMS call become a BusinessException. No code is cached
                // in that case.
                throw new BusinessException("验证码发送失败");
            }
        } else {
            // 其它环境，验证码使用888888
            redisTemplate.opsForValue().set(phoneNumber, "888888", 5 * 60, TimeUnit.SECONDS);
            return ResultData.success();
        }
    }

    /**
     * uuid
     *
     * @return
     */
    @GetMapping("/getUuid")
    public ResultData<String> getUuid() {
        // Sixteen random digits. Nothing is stored here; the client passes the value back as uuid
        // to getCaptcha and to sendPhoneCode.
        String uuid = RandomStringUtils.randomNumeric(16);
        ResultData<String> data = new ResultData<>();
        data.setCode(ResultData.SUCCESS_CODE);
        data.setData(uuid);
        return data;
    }

    /**
     * 获取图片验证码
     */
    @GetMapping("/getCaptcha")
    public void getCaptcha(HttpServletResponse response,
                           @RequestParam("uuid") String uuid) {
        //生成图片
        BufferedImage bufferedImage = captchaGenerator.generateCaptcha(uuid);

        ServletOutputStream outputStream = null;
        try {
            outputStream = response.getOutputStream();
            // The image is written straight into the response body as JPEG.
            ImageIO.write(bufferedImage, "jpg", outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            throw new BusinessException("图片验证码生成异常");
        } finally {
            // The stream is closed in finally whether or not the write succeeded. A failure while
            // closing is only printed, so it never replaces the BusinessException from the write.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
