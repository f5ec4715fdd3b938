package com.wellebex.servicegmu;

class OfflineUpdateManager$10$1
  implements Runnable
{
  final OfflineUpdateManager$10 outer;
  final String filePath;

  OfflineUpdateManager$10$1(OfflineUpdateManager$10 outer, String filePath)
  {
    this.outer = outer;
    this.filePath = filePath;
  }

  public void run()
  {
    //configPack下载成功，解压，解析
    if (outer.offlineUpdateManager.unzipConfig(filePath, outer.bean))
    {
      //解压成功，看有没有全部配置文件解析完成
      if (outer.offlineUpdateManager.checkAllConfigApplied(outer.pkgType))
      {
        //都完成就取消显示
        outer.offlineUpdateManager.cancelProgressDialog();
        //用新的配置包更新
        outer.offlineUpdateManager.applyUpdateStrategy(outer.strategy);
      }
    }
    else
    {
      //出错,取消显示
      outer.offlineUpdateManager.cancelProgressDialog();
    }
  }
}
