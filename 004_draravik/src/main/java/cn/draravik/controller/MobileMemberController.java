/*
 * Exposes a single mobile-app endpoint that reports the membership activation cost, read from the
 * dictionary row of type "active_member".
 */
package cn.draravik.controller;

import cn.draravik.entity.po.SysDict;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.mapper.SysDictMapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mobileApp/member")
public class MobileMemberController {

    @Resource
    private SysDictMapper sysDictMapper;

    @GetMapping("/getCost")
    public ResultData getCost(){
        SysDict activeMember = sysDictMapper.selectOne(new LambdaQueryWrapper<SysDict>().eq(SysDict::getDictType, "active_member"));
        ResultData<String> data = new ResultData<>();
        // Without that dictionary row the cost falls back to "888.00"; either way the value is
        // returned as a string with the success code.
        if (activeMember==null){
            data.setData("888.00");
        }else {
            data.setData(activeMember.getDictValue());
        }
        data.setCode(ResultData.SUCCESS_CODE);
        return data;
    }
}
