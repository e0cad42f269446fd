/*
 * Exposes GET /pc/scheduling/getScheduling, which returns no response body, alongside injected
 * daily schedule and technician mappers.
 */
package cn.draravik.controller;

import cn.draravik.mapper.DailySchedulesMapper;
import cn.draravik.mapper.JkPhysioMapper;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 技师排班表 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/pc/scheduling")
public class SysPhysioPaiBanController {

  @Resource
  private DailySchedulesMapper dailySchedulesMapper;

  @Resource
  private JkPhysioMapper jkPhysioMapper;

  @GetMapping("/getScheduling")
  public void getScheduling(){
  }
}
