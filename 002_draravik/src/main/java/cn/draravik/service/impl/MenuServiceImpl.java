package cn.draravik.service.impl;

import cn.draravik.entity.po.Menu;
import cn.draravik.entity.vo.TreeMenu;
import cn.draravik.mapper.MenuMapper;
import cn.draravik.service.MenuService;
import cn.draravik.utils.MenuTreeUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 菜单树：后台用户取全部菜单，门店用户取门店菜单。
 */
@Service
public class MenuServiceImpl extends ServiceImpl<MenuMapper, Menu> implements MenuService {

    @Override
    public List<TreeMenu> getAllMenus() {
        return MenuTreeUtil.buildTree(baseMapper.selectAdminMenuList());
    }

    @Override
    public List<TreeMenu> getStoreMenus() {
        return MenuTreeUtil.buildTree(baseMapper.selectStoreMenuList());
    }
}
