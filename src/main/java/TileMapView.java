/*
 * Handles the map view and collision for a set of actors. setTileSets, setLayers and setSprites
 * supply the shared arrays that the other methods index, so they must be called first. Layer 0 is
 * the view: its x and y are the world position shown and its srcX and srcY the screen position.
 * moveSprite lifts an actor out of overlaps, tries the whole move, and on a collision retries one
 * pixel at a time using hitsTile and hitsOtherSprite. scrollTo and scrollBy keep the view inside
 * the map and redraw the tile strips the ScrollBuffer flags; paint and paintSprites draw tiles and
 * visible actors under a clip they then restore.
 */
import javax.microedition.lcdui.Graphics;

//地图的物理逻辑，检测
public final class TileMapView
{
  public int originX;
  
  private Actor[] sprites;
  private TileMap[] tileSets;
  private ScrollBuffer[] layers;
  /**
   * Fill colour for the view when layer 0's buffer is disabled and tiles are drawn directly.
   */
  private int backColor = 0xFFFF0000;
  private int highlightColor = 0xFFFF0000;
  public boolean dirty = false;
  private short scrollX = 0;
  

  public TileMapView()
  {
    
    this.dirty = false;
  }
  

  public final void setTileSets(TileMap[] tileSets)
  {
    this.tileSets = tileSets;
  }
  

  public final void setLayers(ScrollBuffer[] layers)
  {
    this.layers = layers;
  }
  

  public final void setSprites(Actor[] sprites)
  {
    this.sprites = sprites;
  }
  

  /**
   * Rebuilds each enabled layer's buffer tile by tile from tileSets[0] after resetting its scroll
   * state. Disabled layers are only reset.
   */
  public final void updateLayers()
  {
    for (int idx = 0; idx < this.layers.length; idx++)
    {

      this.layers[idx].resetScroll();
      
      if (this.layers[idx].enabled)
      {
        Graphics backGraphics = this.layers[idx].backGraphics;
        


        short shiftX = this.layers[idx].shiftX;
        short shiftY = this.layers[idx].shiftY;
        short wrapX = this.layers[idx].wrapCountX;
        short wrapY = this.layers[idx].wrapCountY;
        
        for (int col = 0; col < this.layers[idx].tilesX; col++)
        {
          for (int row = 0; row < this.layers[idx].tilesY; row++) {
            // Buffer cell shift + col receives map tile wrapCount + col, folded through the
            // layer's wrap methods.
            this.tileSets[0].drawTile(backGraphics, shiftX + col, shiftY + row, this.layers[idx].wrapTileX(wrapX + col), this.layers[idx].wrapTileY(wrapY + row));
          }
        }
      }
    }
  }
  /**
   * Delta of the latest moveSprite call, kept after it returns.
   */
  private int deltaX;
  private int deltaY;
  /**
   * Mask index and tile value for the body check. With bodyBox 1 and solidKind 1, hitsTile counts
   * only cells whose value is 1.
   */
  private short bodyBox = 1;
  private short solidKind = 1;
  



  /**
   * Second mask, checked against tile value ledgeKind 2 and only when tileSets[0].ready is set.
   */
  private short ledgeBox = 2;
  



  private short ledgeKind = 2;
  


  /**
   * Pixels an actor is raised (negative y) per overlap found at the start of moveSprite.
   */
  private short stepSize = 1;
  











  /**
   * Returns true only when a stepped move stopped at an obstacle. It returns false for an inactive
   * actor, a zero delta, a clear full move, or a stepped move that finished.
   */
  public final boolean moveSprite(int spriteIndex, int mapIndex, int dx, int dy)
  {
    if (!this.sprites[spriteIndex].active) {
      return false;
    }
    // An actor already overlapping tile 1 or touching another solid actor is raised stepSize
    // pixels. It is raised again if its second mask meets tile 2, so each call raises it by at
    // most 2 pixels.
    if (canMove(spriteIndex, this.bodyBox, this.bodyBox, this.bodyBox, 0, this.solidKind)) {
      this.sprites[spriteIndex].move(0, -this.stepSize);
    }
    if (this.tileSets[0].ready)
    {

      if (hitsTile(spriteIndex, this.ledgeBox, 0, this.ledgeKind)) {
        this.sprites[spriteIndex].move(0, -this.stepSize);
      }
    }
    this.deltaX = dx;
    this.deltaY = dy;
    
    if ((this.deltaX == 0) && (this.deltaY == 0)) {
      return false;
    }
    // The whole delta is tried first; the check uses mode -1 (the overlap test) and tile value -1
    // (any cell above 0).
    this.sprites[spriteIndex].move(this.deltaX, this.deltaY);
    
    if (canMove(spriteIndex, this.bodyBox, this.bodyBox, -1, 0, -1))
    {
      this.sprites[spriteIndex].move(-this.deltaX, -this.deltaY);
      

      int absX = Math.abs(this.deltaX);
      int absY = Math.abs(this.deltaY);
      // Steps is the larger axis distance, so each step moves at most one pixel per axis.
      int steps = absX > absY ? absX : absY;
      
      // 逐步移动，碰到阻挡时退回一步
      for (int step = 0; step < steps; step++)
      {
        // Differences of truncated fractions add up exactly to the delta; e.g. dy 2 over 5 steps
        // gives 0, 0, 1, 0, 1.
        int stepDx = this.deltaX * (step + 1) / steps - this.deltaX * step / steps;
        int stepDy = this.deltaY * (step + 1) / steps - this.deltaY * step / steps;
        this.sprites[spriteIndex].move(stepDx, stepDy);
        
        // Any of four hits undoes this step and stops the move. These are tile 1 under the body
        // mask, another actor touching the body mask, tile 2 under the second mask when tiles are
        // ready, and, for an actor with canPush, another actor touching the second mask.
        if ((hitsTile(spriteIndex, this.bodyBox, 0, this.solidKind)) || (hitsOtherSprite(spriteIndex, this.bodyBox, this.bodyBox, this.bodyBox)) || ((this.tileSets[0].ready) && (hitsTile(spriteIndex, this.ledgeBox, 0, this.ledgeKind))) || ((this.sprites[spriteIndex].canPush) && (hitsOtherSprite(spriteIndex, this.ledgeBox, this.ledgeBox, this.ledgeBox)))) {
          this.sprites[spriteIndex].move(-stepDx, -stepDy);
          return true;
        }
      }
      return false;
    }
    
    return false;
  }
  

  /**
   * Returns true when the actor collides. The tile test runs first, and the sprite test runs only
   * if no tile matched.
   */
  public final boolean canMove(int spriteIndex, int maskIndex, int otherMaskIndex, int mode, int mapIndex, int tileValue)
  {
    if (!hitsTile(spriteIndex, maskIndex, mapIndex, tileValue))
    {
      if (!hitsOtherSprite(spriteIndex, maskIndex, otherMaskIndex, mode)) {
        return false;
      }
    }
    return true;
  }
  


  /**
   * True only when both actors are solid and their given masks overlap.
   */
  public final boolean spritesCollide(int first, int firstMask, int second, int secondMask, int mode)
  {
    if ((this.sprites[first].solid) && (this.sprites[second].solid))
    {
      if (Actor.overlaps(this.sprites[first], firstMask, this.sprites[second], secondMask)) {
        return true;
      }
      return false;
    }
    
    return false;
  }
  


  /**
   * Scans from the last actor down, skipping itself and inactive or non-solid actors. Mode 0 or
   * above uses Actor.touches and below 0 Actor.overlaps. An actor that is not solid, or whose mask
   * bits are 0, never hits.
   */
  private boolean hitsOtherSprite(int spriteIndex, int maskIndex, int otherMaskIndex, int mode)
  {
    if ((this.sprites[spriteIndex].solid) && (this.sprites[spriteIndex].collisionMasks[maskIndex] != 0))
    {

      for (int other = this.sprites.length - 1; other >= 0; other--) {
        if ((spriteIndex != other) && (this.sprites[other].active) && (this.sprites[other].solid))
        {
          if ((mode >= 0) && (Actor.touches(this.sprites[spriteIndex], maskIndex, this.sprites[other], otherMaskIndex))) {
            return true;
          }
          if ((mode < 0) && (Actor.overlaps(this.sprites[spriteIndex], maskIndex, this.sprites[other], otherMaskIndex))) {
            return true;
          }
        }
      }
      return false;
    }
    return false;
  }
  










  /**
   * tileValue above 0 matches that cell value exactly, below 0 matches any cell above 0, and 0
   * matches nothing. The actor also needs hasTileCollision and non-zero bits for this mask.
   */
  public final boolean hitsTile(int spriteIndex, int maskIndex, int mapIndex, int tileValue)
  {
    if ((this.sprites[spriteIndex].hasTileCollision) && (this.sprites[spriteIndex].collisionMasks[maskIndex] != 0))
    {

      int startCol = (this.sprites[spriteIndex].x + this.sprites[spriteIndex].hitOffsetX[maskIndex]) / this.tileSets[mapIndex].tileWidth;
      int startRow = (this.sprites[spriteIndex].y + this.sprites[spriteIndex].hitOffsetY[maskIndex]) / this.tileSets[mapIndex].tileHeight;
      // The +2 covers a box that straddles cell edges; e.g. width 17 on 16-pixel tiles scans 16 /
      // 16 + 2 = 3 columns.
      int cols = (this.sprites[spriteIndex].hitWidths[maskIndex] - 1) / this.tileSets[mapIndex].tileWidth + 2;
      int rows = (this.sprites[spriteIndex].hitHeights[maskIndex] - 1) / this.tileSets[mapIndex].tileHeight + 2;
      


      for (int row = startRow; row < startRow + rows; row++)
      {
        for (int col = startCol; col < startCol + cols; col++)
        {
          // Cells outside the grid bounds, which come from tiles, are skipped.
          if ((col >= 0) && (col <= this.tileSets[mapIndex].tiles[0].length - 1) && (row >= 0) && (row <= this.tileSets[mapIndex].tiles.length - 1)) {
            if ((tileValue > 0) && (this.tileSets[mapIndex].mapLayout[row][col] == tileValue) || (tileValue < 0) && (this.tileSets[mapIndex].mapLayout[row][col] > 0))
            {

              // A cell's box counts only if its mask shares a bit with the actor's mask.
              if ((this.sprites[spriteIndex].collisionMasks[maskIndex] & this.tileSets[mapIndex].boxMasks[this.tileSets[mapIndex].mapLayout[row][col]]) != 0)
              {

                // The box is the cell origin plus the per-value offsets; e.g. col 3 on 16-pixel
                // tiles with boxX 4 starts at x 52.
                if (Actor.overlapsRect(this.sprites[spriteIndex], maskIndex, col * this.tileSets[mapIndex].tileWidth + this.tileSets[mapIndex].boxX[this.tileSets[mapIndex].mapLayout[row][col]], row * this.tileSets[mapIndex].tileHeight + this.tileSets[mapIndex].boxY[this.tileSets[mapIndex].mapLayout[row][col]], this.tileSets[mapIndex].boxWidths[this.tileSets[mapIndex].mapLayout[row][col]], this.tileSets[mapIndex].boxHeights[this.tileSets[mapIndex].mapLayout[row][col]]))
                {

                  return true;
                }
              }
            }
          }
        }
      }
      
      return false;
    }
    return false;
  }
  


  /**
   * Distances are taken from layer 0. A jump wider or taller than the view is split into one-pixel
   * scrollBy calls, all vertical first and then horizontal; e.g. going from x 0 to 300 with width
   * 240 makes 300 calls.
   */
  public final void scrollTo(int layerIndex, int mapIndex, int targetX, int targetY)
  {
    int dx = targetX - this.layers[0].x;
    int dy = targetY - this.layers[0].y;
    if ((Math.abs(dx) > this.layers[0].width) || (Math.abs(dy) > this.layers[0].height))
    {
      int layer = 0;
      
      int dirX = 0;
      int dirY = 0;
      
      int curX = this.layers[layer].x;
      int curY = this.layers[layer].y;
      if (targetX > curX) {
        dirX = 1;
      }
      if (targetX < curX) {
        dirX = -1;
      }
      if (targetY > curY) {
        dirY = 1;
      }
      if (targetY < curY) {
        dirY = -1;
      }
      
      int distX = Math.abs(targetX - curX);
      int distY = Math.abs(targetY - curY);
      for (int step = 0; step < distY; step++) {
        scrollBy(layer, 0, 0, dirY);
      }
      
      for (int step = 0; step < distX; step++) {
        scrollBy(layer, 0, dirX, 0);
      }
      return;
    }
    scrollBy(0, 0, dx, dy);
  }
  



  /**
   * Clamps the move so the view stays inside the map and passes it to the ScrollBuffer. It then
   * redraws each strip the buffer flagged and clears that flag.
   */
  public final void scrollBy(int layerIndex, int mapIndex, int dx, int dy)
  {
    if ((dx == 0) && (dy == 0)) {
      return;
    }
    int moveX = 0;
    int moveY = 0;
    
    int newX = this.layers[layerIndex].x + dx;
    int newY = this.layers[layerIndex].y + dy;
    

    // Example: for a map 640 wide, a view 240 wide, x 390 and dx 20, newX is 410, whose right edge
    // of 650 is past 640, so moveX is 640 - 240 - 390 = 10. A negative newX moves the view back to
    // 0.
    if (newX < 0) {
      moveX = 0 - this.layers[layerIndex].x;
    } else if (newX + this.layers[layerIndex].width > this.tileSets[mapIndex].getPixelWidth()) {
      moveX = this.tileSets[mapIndex].getPixelWidth() - this.layers[layerIndex].width - this.layers[layerIndex].x;
    } else {
      moveX = dx;
    }
    if (newY < 0) {
      moveY = 0 - this.layers[layerIndex].y;
    } else if (newY + this.layers[layerIndex].height > this.tileSets[mapIndex].getPixelHeight()) {
      moveY = this.tileSets[mapIndex].getPixelHeight() - this.layers[layerIndex].height - this.layers[layerIndex].y;
    } else {
      moveY = dy;
    }
    this.layers[layerIndex].scroll(moveX, moveY);
    
    // A disabled buffer is not drawn into; paint then draws the tiles directly.
    if (!this.layers[layerIndex].enabled) {
      return;
    }
    Graphics backGraphics = this.layers[layerIndex].backGraphics;
    
    // 重绘滚动后露出的图块
    if (this.layers[layerIndex].wrappedLeft)
    {
      // Fills the last tilesShiftX buffer columns, at full tilesY height, from map columns
      // starting tilesShiftX before wrapCountX.
      short cols = this.layers[layerIndex].tilesShiftX;
      short rows = this.layers[layerIndex].tilesY;
      
      int destX = this.layers[layerIndex].shiftX + this.layers[layerIndex].tilesX - this.layers[layerIndex].tilesShiftX;
      short destY = this.layers[layerIndex].shiftY;
      int srcX = this.layers[layerIndex].wrapCountX - this.layers[layerIndex].tilesShiftX;
      short srcY = this.layers[layerIndex].wrapCountY;
      
      for (int col = 0; col < cols; col++)
      {
        for (int row = 0; row < rows; row++) {
          this.tileSets[mapIndex].drawTile(backGraphics, destX + col, destY + row, this.layers[layerIndex].wrapTileX(srcX + col), this.layers[layerIndex].wrapTileY(srcY + row));
        }
      }
      
      // Each flag is cleared once its strip is drawn, so the next call does not repaint it.
      this.layers[layerIndex].wrappedLeft = false;
    }
    
    if (this.layers[layerIndex].wrappedRight)
    {
      short cols = this.layers[layerIndex].tilesShiftX;
      short rows = this.layers[layerIndex].tilesY;
      
      // Fills the first tilesShiftX buffer columns from map columns starting at wrapCountX +
      // marginX + 1.
      short destX = this.layers[layerIndex].shiftX;
      short destY = this.layers[layerIndex].shiftY;
      int srcX = this.layers[layerIndex].wrapCountX + this.layers[layerIndex].marginX + 1;
      short srcY = this.layers[layerIndex].wrapCountY;
      for (int col = 0; col < cols; col++) {
        for (int row = 0; row < rows; row++) {
          this.tileSets[mapIndex].drawTile(backGraphics, destX + col, destY + row, this.layers[layerIndex].wrapTileX(srcX + col), this.layers[layerIndex].wrapTileY(srcY + row));
        }
      }
      
      this.layers[layerIndex].wrappedRight = false;
    }
    
 

    if (this.layers[layerIndex].wrappedBottom)
    {
      // Fills the last tilesShiftY buffer rows, at full tilesX width, from map rows starting
      // tilesShiftY before wrapCountY.
      short rows = this.layers[layerIndex].tilesShiftY;
      short cols = this.layers[layerIndex].tilesX;
      
      int destY = this.layers[layerIndex].shiftY + this.layers[layerIndex].tilesY - this.layers[layerIndex].tilesShiftY;
      short destX = this.layers[layerIndex].shiftX;
      int srcY = this.layers[layerIndex].wrapCountY - this.layers[layerIndex].tilesShiftY;
      short srcX = this.layers[layerIndex].wrapCountX;
      
      for (int col = 0; col < cols; col++)
      {
        for (int row = 0; row < rows; row++) {
          this.tileSets[mapIndex].drawTile(backGraphics, destX + col, destY + row, this.layers[layerIndex].wrapTileX(srcX + col), this.layers[layerIndex].wrapTileY(srcY + row));
        }
      }
      
      this.layers[layerIndex].wrappedBottom = false;
    }
    

    if (this.layers[layerIndex].wrappedTop)
    {
      // Fills the first tilesShiftY buffer rows from map rows starting at wrapCountY + marginY +
      // 1.
      short rows = this.layers[layerIndex].tilesShiftY;
      short cols = this.layers[layerIndex].tilesX;
      
      short destY = this.layers[layerIndex].shiftY;
      short destX = this.layers[layerIndex].shiftX;
      int srcY = this.layers[layerIndex].wrapCountY + this.layers[layerIndex].marginY + 1;
      short srcX = this.layers[layerIndex].wrapCountX;
      for (int col = 0; col < cols; col++) {
        for (int row = 0; row < rows; row++) {
          this.tileSets[mapIndex].drawTile(backGraphics, destX + col, destY + row, this.layers[layerIndex].wrapTileX(srcX + col), this.layers[layerIndex].wrapTileY(srcY + row));
        }
      }
      
      this.layers[layerIndex].wrappedTop = false;
    }
  }
  




  /**
   * Clips to layer 0's screen rectangle, then draws its buffer. If the buffer is off, it fills
   * backColor and draws cells directly. The caller's clip is restored at the end.
   */
  public final void paint(Graphics g, int mode)
  {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    
    g.setClip(this.layers[0].srcX, this.layers[0].srcY, this.layers[0].width, this.layers[0].height);

    

    if (this.layers[0].enabled)
    {

      this.layers[0].drawWrapped(g);
      
    }
    else
    {
      int layerIndex = 0;
      
      g.setColor(this.backColor);
      g.fillRect(this.layers[layerIndex].srcX, this.layers[layerIndex].srcY, this.layers[layerIndex].width, this.layers[layerIndex].height);
      

      // Tile sets are drawn from last to first, so tileSets[0] ends on top.
      for (int z = this.tileSets.length - 1; z >= 0; z--)
      {
        int startX = this.layers[layerIndex].x / this.tileSets[z].tileWidth;
        int startY = this.layers[layerIndex].y / this.tileSets[z].tileHeight;
        // The same +2 margin as in hitsTile covers cells only partly inside the view.
        int endX = (this.layers[layerIndex].width - 1) / this.tileSets[z].tileWidth + 2;
        int endY = (this.layers[layerIndex].height - 1) / this.tileSets[z].tileHeight + 2;
        
        for (int y = startY; y < startY + endY; y++) {
          for (int x = startX; x < startX + endX; x++) {
            // Screen position is the cell's world position minus the view's world position plus
            // the view's screen position.
            this.tileSets[z].drawCell(g, x, y, x * this.tileSets[z].tileWidth - this.layers[layerIndex].x + this.layers[layerIndex].srcX, y * this.tileSets[z].tileHeight - this.layers[layerIndex].y + this.layers[layerIndex].srcY);
          }
        }
      }
    }
    
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
  

















  /**
   * Draws the given actors, not the stored sprites, from last to first inside layer 0's screen
   * rectangle. Each actor's drawn flag records whether it passed the visibility test.
   */
  public final void paintSprites(Graphics g, int mode, Actor[] actors)
  {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    g.setClip(this.layers[0].srcX, this.layers[0].srcY, this.layers[0].width, this.layers[0].height);
    






    for (int idx = actors.length - 1; idx >= 0; idx--) {
      // An actor is visible when its box overlaps the view. The tests are strict, so an actor
      // whose right edge lies exactly on the view's left edge is skipped.
      if ((actors[idx].active == true) && (actors[idx].x < this.layers[0].x + this.layers[0].width) && (actors[idx].x > this.layers[0].x - actors[idx].width) && (actors[idx].y < this.layers[0].y + this.layers[0].height) && (actors[idx].y > this.layers[0].y - actors[idx].height))
      {


        actors[idx].drawn = true;
        // The offset from world to screen coordinates; e.g. view x 100 with srcX 0 gives -100.
        actors[idx].offsetX = (-this.layers[0].x + this.layers[0].srcX);
        actors[idx].offsetY = (-this.layers[0].y + this.layers[0].srcY);
        






        actors[idx].render(g);

      }
      else
      {

        actors[idx].drawn = false;
      }
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
}
