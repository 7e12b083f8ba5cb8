/*
 * Runs the logo intro and the main menu as one Scene. While the static introPlaying flag is set,
 * update steps through the logo images and render draws them. When the last logo's time is up, the
 * flag is cleared and control passes to scene 1. After that, menuState selects what is drawn: 0 is
 * the background with one menu frame, and 3 and 4 are a bordered, scrollable TextBox. update reads
 * keys and calls setState, which resets the text scroll, fills the TextBox and stores the new
 * state; load must have run first, since update and render read the images it creates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
  implements Scene
{
  private SpriteSheet[] menuItems = new SpriteSheet[2];
  
  /**
   * Border pieces from /rect_0.png to /rect_3.png, one frame each. In render, 0 runs down the side
   * edges, 1 along the top and bottom, 2 fills the top corners and 3 the bottom corners.
   */
  private SpriteSheet[] frames = new SpriteSheet[4];
  private SpriteSheet subIcon = null;
  
  private Image background = null;
  
  /**
   * Left x that centres frame 0 of menuItems[0]. It places the header drawn in the text states.
   */
  private int menuX = 0;
  /**
   * 0 is the main menu and 3 and 4 are text pages, while 1 and 5 leave the menu; 2 is never
   * reached because update skips that index.
   */
  private int menuState = 0;
  private int selectedIndex = 0;
  

  private TextBox textBox = null;
  








  /**
   * With the box at x = 15, this leaves a 15-pixel margin on each side.
   */
  public static final int textWidth = Game.screenWidth - 30;
  

  private String aboutText = 
    "《英雄无敌II》|版本号：1.0.0|版权所有@2007 |示例游戏工作室|中国地区独家发行|www.publisher.example|客服电话：|010-55500000|support@publisher.example";
  


  /**
   * Static, so once the intro has finished, a later MenuScreen goes straight to the menu.
   */
  private static boolean introPlaying = true;
  

  private static final String[] logoPaths = { "/logo0.png", "/logo1.png" };
  

  private Image[] logos = new Image[logoPaths.length];
  
  /**
   * Counts update calls for the current logo; a logo is replaced once this reaches 12.
   */
  private int logoFrame = 0;
  /**
   * Counts down from the last slot of logos to 0. Slot i holds logoPaths[length - 1 - i], so the
   * paths are shown in array order.
   */
  private int logoIndex = 0;
  
  private int logoX = 0;
  private int logoY = 0;
  



  public MenuScreen()
  {
    // Input, updates and rendering stay off while load fills the fields, so no frame sees
    // half-built images.
    Game.inputEnabled = false;
    Game.updatesEnabled = false;
    Game.renderingEnabled = false;
    Game.state = 0;
    load();
    Game.inputEnabled = true;
    Game.updatesEnabled = true;
    Game.renderingEnabled = true;
  }
  



  public final void load()
  {
    if (introPlaying)
    {

      this.logoIndex = (logoPaths.length - 1);
      
      // logoIndex is 1 here, so this loads logoPaths[0] into logos[1].
      this.logos[this.logoIndex] = GameUtil.loadImage(logoPaths[(logoPaths.length - 1 - this.logoIndex)]);
      
      // Subtraction binds tighter than >>, so this halves the free space; e.g. screen width 240
      // and image width 100 give x 70. The logo then sits 12 pixels above centre.
      this.logoX = (Game.screenWidth - this.logos[this.logoIndex].getWidth() >> 1);
      this.logoY = (Game.screenHeight - this.logos[this.logoIndex].getHeight() >> 1);
      this.logoY -= 12;
      
      this.logoFrame = 0;
    }
    
    GameLevel.stageIndex = 0;
    

    for (int frameIndex = 0; frameIndex < this.frames.length; frameIndex++) {
      this.frames[frameIndex] = new SpriteSheet(GameUtil.loadImage(new StringBuffer().append("/rect_").append(frameIndex).append(".png").toString()), 1);
      
      this.frames[frameIndex].addDefaultFrame();
    }
    
    this.menuItems[0] = new SpriteSheet(GameUtil.loadImage("/menu_item0.png"), 6);
    
    // 126 / 21 = 6 and 96 / 16 = 6, matching the count of 6 given to each SpriteSheet; subicon
    // likewise gives 24 / 12 = 2.
    this.menuItems[0].addFrameGrid(0, 0, 90, 126, 90, 21);
    

    this.menuX = (Game.screenWidth - this.menuItems[0].getFrameWidth(0) >> 1);
    
    this.menuItems[1] = new SpriteSheet(GameUtil.loadImage("/menu_item1.png"), 6);
    
    this.menuItems[1].addFrameGrid(0, 0, 65, 96, 65, 16);
    


    this.textBox = new TextBox(15, 40, textWidth, 260, 16777215, 0, 0, 0, false);
    


    this.subIcon = new SpriteSheet(GameUtil.loadImage("/subicon.png"), 2);
    
    this.subIcon.addFrameGrid(0, 0, 24, 12, 12, 12);
    


    this.background = GameUtil.loadImage("/mainmenubg.png");
  }
  






  public final void update()
  {
    if (introPlaying)
    {
      boolean finished = false;
      
      if (this.logoFrame >= 12)
      {
        this.logoIndex -= 1;
        if (this.logoIndex == -1) {
          finished = true;

        }
        else
        {

          this.logoFrame = 0;
          
          // Each slot is loaded only when it is about to be shown.
          this.logos[this.logoIndex] = GameUtil.loadImage(logoPaths[(logoPaths.length - 1 - this.logoIndex)]);
          
          this.logoX = (Game.screenWidth - this.logos[this.logoIndex].getWidth() >> 1);
          this.logoY = (Game.screenHeight - this.logos[this.logoIndex].getHeight() >> 1);
          this.logoY -= 12;
          
          this.logoFrame = 0;
        }
      }
      

      if (finished)
      {


        introPlaying = false;
        Game.setScene(1);
        return;
      }
      


      // The counter is reset to 0 above and bumped here, so later logos count from 1 and last 11
      // more calls, while the first counts from 0.
      this.logoFrame += 1;return;
    }
    


    // In any state other than 0 this key returns to the menu before the state's own handling runs.
    if ((this.menuState != 0) && (Game.justPressed(131072)))
    {

      setState(0); return;
    }
    

    switch (this.menuState)
    {

    case 0: 
      if (Game.justPressed(4100)) {
        // Adding 6 keeps the operand positive so that % wraps 0 to 5. Landing on 2 jumps to 1,
        // e.g. 3 goes to 1.
        this.selectedIndex = ((this.selectedIndex + 6 - 1) % 6);
        if (this.selectedIndex == 2) {
          this.selectedIndex = 1;
        }
        

      }
      else if (Game.justPressed(8448)) {
        this.selectedIndex =

          ((this.selectedIndex + 6 + 1) % 6);
        // Moving forward onto 2 jumps to 3, e.g. 1 becomes 3, so index 2 is never selected.
        if (this.selectedIndex == 2) {
          this.selectedIndex = 3;
        }

      }
      else if (Game.justPressed(327712)) {
        // The selection is passed to setState as the state number.
        setState(this.selectedIndex);
      }
      break;
    


    case 3: 
    case 4: 
      this.textBox.handleInput();
      break;
    }
  }
  



  public final void render(Graphics g)
  {
    if (introPlaying)
    {

      Game.clearScreen(16777215);
      g.drawImage(this.logos[this.logoIndex], this.logoX, this.logoY, 20);
      
      return;
    }
    
    // In states 1 and 5, setState has already handed off, so nothing is drawn.
    if ((this.menuState == 5) || (this.menuState == 1)) {
      return;
    }
    
    if (this.menuState != 0) {
      this.menuItems[0].drawFrame(g, this.selectedIndex, this.menuX, 14);

    }
    else
    {
      g.drawImage(this.background, 0, 0, 20);
      // Frames 0 and 1 are swapped for selections 1 and 0, and other selections use their own
      // frame. The frame is centred on the selection's width and placed 10 pixels above the screen
      // bottom.
      this.menuItems[0].drawFrame(g, this.selectedIndex == 1 ? 0 : this.selectedIndex == 0 ? 1 : this.selectedIndex, Game.screenWidth - this.menuItems[0].getFrameWidth(this.selectedIndex) >> 1, Game.screenHeight - 10 - this.menuItems[0].getFrameHeight(this.selectedIndex));




      return;
    }
    
    switch (this.menuState)
    {
    case 3: 
    case 4: 
      Game.clearScreen(6029312);
      


      int screenWidth = Game.screenWidth;
      int screenHeight = Game.screenHeight;
      
      int rectWidth = this.frames[0].getFrameWidth(0);
      int rectHeight = this.frames[0].getFrameHeight(0);
      

      int rectWidth1 = this.frames[1].getFrameWidth(0);
      int rectHeight1 = this.frames[1].getFrameHeight(0);
      

      int rectWidth2 = this.frames[2].getFrameWidth(0);
      int rectHeight2 = this.frames[2].getFrameHeight(0);
      

      int rectWidth3 = this.frames[3].getFrameWidth(0);
      int rectHeight3 = this.frames[3].getFrameHeight(0);
      




      // Left-edge pieces at three heights: below the top corner, above the bottom corner, and
      // mid-screen. The next three calls place the same piece at the right edge with transform 2.
      this.frames[0].drawFrame(g, 0, 0, rectHeight2);
      this.frames[0].drawFrame(g, 0, 0, screenHeight - rectHeight3 - rectHeight);
      this.frames[0].drawFrame(g, 0, 0, screenHeight - rectHeight2 >> 1);
      


      this.frames[0].drawFrameTransformed(g, 0, screenWidth - rectWidth, rectHeight2, 2);
      



      this.frames[0].drawFrameTransformed(g, 0, screenWidth - rectWidth, screenHeight - rectHeight3 - rectHeight, 2);
      


      this.frames[0].drawFrameTransformed(g, 0, screenWidth - rectWidth, screenHeight - rectHeight2 >> 1, 2);
      


      // Top and bottom pieces are inset by the width of frames[3].
      this.frames[1].drawFrame(g, 0, rectWidth3, 0);
      this.frames[1].drawFrame(g, 0, screenWidth - rectWidth3 - rectWidth1, 0);
      


      this.frames[1].drawFrameTransformed(g, 0, rectWidth3, screenHeight - rectHeight1, 2);
      


      this.frames[1].drawFrameTransformed(g, 0, screenWidth - rectWidth3 - rectWidth1, screenHeight - rectHeight1, 2);
      



      this.frames[2].drawFrame(g, 0, 0, 0);
      this.frames[2].drawFrameTransformed(g, 0, screenWidth - rectWidth2, 0, 2);
      


      this.frames[3].drawFrame(g, 0, 0, screenHeight - rectHeight3);
      this.frames[3].drawFrameTransformed(g, 0, screenWidth - rectWidth3, screenHeight - rectHeight3, 2);
      




      this.textBox.render(g);
      

      g.setColor(16777215);
      // The bar is drawn only when the line count differs from the visible count, which also keeps
      // the divisor below nonzero.
      if (this.textBox.lines.length - this.textBox.visibleLineCount != 0)
      {

        g.drawRect(225, 50, 6, 210);
        // The thumb top runs from 52 at topLine 0 to 239 when topLine equals lines minus visible
        // lines. With its 20-pixel height it ends at 259, inside the track that spans 50 to 260.
        g.fillRect(227, 40 + 187 * this.textBox.topLine / (this.textBox.lines.length - this.textBox.visibleLineCount) + 12, 3, 20);
      }
      


      this.subIcon.drawFrame(g, 1, Game.screenWidth - 28 - this.subIcon.getFrameWidth(0), Game.screenHeight - 24);
    }
  }
  






  public final void dispose()
  {
    this.logos = null;
    this.menuItems = null;
  }
  




  public final void setState(int state)
  {
    // Every transition starts the text at its first line.
    this.textBox.topLine = 0;
    switch (state)
    {
    case 0: 
      // Choosing item 0 from the menu arrives here with menuState already 0 and switches to scene
      // 11. The back key arrives from other states and only returns to the menu.
      if (this.menuState == state) {
        Game.setScene(11);
      }
      break;
    



    case 1: 
      Game.setScene(6);
      break;
    
    case 3: 
      this.textBox.setText("[技能使用]|在按5键出现攻击动作同时，组合数字键2，4，6，8使用连续技能。|[游戏背景]|幕府烟云再起，在宁静的外表下面往往暗藏杀机，和谐温情的家族一夜之间灰飞烟灭，四处飘零的浪客只能在西风中听取往日的欢歌，侠骨柔肠本是英雄本色，家国之恨与万民之福孰轻孰重，那一念之间碰撞出的却是浩然于天地的千年侠义之行。|[游戏操作]|左软键：确定|右软键：返回|数字键1：向右跳|上方向键、数字键2：跳|数字键3：向左跳|左方向键、数字键4：向左走|中间键、数字键5：攻击|右方向键、数字键6：向右走|下方向键、数字键8：下蹲|数字键0：查看地图|#号键：进入大门|[声音设置]|游戏中进行网络连接或者接听来电时，游戏声音会关闭，如需开启声音请在“声音设置”选项中选择。");
      







      break;
    
    case 4: 
      // State 3 shows the fixed instructions text and state 4 shows aboutText.
      this.textBox.setText(this.aboutText);
      break;
    




    case 5: 
      // Only the quit flag is set here, and render draws nothing in state 5.
      GameMIDlet.quit = true;
    }
    

    // Stored after the switch, so case 0 above still compares against the old state.
    this.menuState = state;
  }
}
