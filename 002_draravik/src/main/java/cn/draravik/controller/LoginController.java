/*
 * Exposes two POST endpoints under /pc. One hands a username login body straight to LoginService
 * and returns the resulting SysUserVO. The other calls a factory station service over HTTP GET and
 * parses its JSON reply into an IsoDTO.
 */
package cn.draravik.controller;

import cn.draravik.entity.dto.IsoDTO;
import cn.draravik.entity.vo.SysUserVO;
import cn.draravik.service.LoginService;
import cn.draravik.utils.HttpUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RequestMapping("/pc")
@RestController
public class LoginController {

    @Resource
    private LoginService loginService;

    @Value("${factory-station.url:http://localhost:8083}")
    private String factoryStationUrl;

    @PostMapping("/loginByUsername")
    public SysUserVO loginByUsername(@RequestBody SysUserVO sysUserVO) {
        return loginService.loginByUsername(sysUserVO);
    }

    @PostMapping("/test")
    public String test(@RequestParam("file") MultipartFile file) {

        // Five fixed query parameters, each with its own key as its value, are passed to
        // HttpUtil.doGet together with a null second argument.
        Map<String, String> params = new HashMap<>();
        params.put("un", "un");
        params.put("mu", "mu");
        params.put("hw", "hw");
        params.put("sw", "sw");
        params.put("bt", "bt");
        String s = HttpUtil.doGet(factoryStationUrl + "/device/submitputstore",
                null, params);
        Gson gson = new Gson();
        // Gson maps the response body onto IsoDTO, the parsed object is printed to standard
        // output, and the endpoint returns the literal "success" whatever the reply held.
        IsoDTO isoDTO = gson.fromJson(s, IsoDTO.class);
        System.out.println(isoDTO);
        return "success";
    }
}
