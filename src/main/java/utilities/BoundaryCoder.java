/*
 * Traces the outer boundary of a binary object along pixel edges (crack code: 0 = +i, 1 = +j, 2 =
 * -i, 3 = -j) and can turn that trace into an 8-direction Freeman chain code. The list overloads
 * build a boolean grid with a false border one pixel wide around the points and then run the array
 * tracer. Every codeF overload runs a codeL trace and passes the result to codeLtocodeF. The
 * tracer stores the start pixel and the start corner in fields, so the origin getters only
 * describe the most recent trace.
 */
package utilities;

import java.awt.Point;
import java.util.List;

//to code the boundary in freeman chain code
//
// 3    2    1
// 4   pij   0
// 5    6    7


public class BoundaryCoder {

  //global variables for BoundaryCoder of last object
  private double  codeL_i = 0.0;
  /**
   * Start corner of the last trace: half a pixel below the start pixel in i and half a pixel above
   * it in j, so it lies on pixel corners.
   */
  private double  codeL_j = 0.0;
  /**
   * Start pixel of the last trace, moved back into the caller's coordinates once the trace ends.
   */
  private int     codeF_i = 0;
  private int     codeF_j = 0;

  public BoundaryCoder() {
  }

  /**
   * Needs px to hold at least one true pixel and a false border, because every step reads i±1 and
   * j±1 around the current pixel. With an all-false array the start stays at (0,0) and the first
   * read is px[-1][-1]. width and height are the array's own sizes, not the object's.
   */
  public String codeL(boolean[][] px, int xmin, int ymin, int width, int height ) {
//finds the first pixel in the object
//	  = pixel having the largest y coord., then the smallest x coord. in that row
     codeF_i = 0;
     codeF_j = 0;
     // Scans rows from the highest j downwards and each row from i = 0, so the first hit is the
     // lowest-i pixel of the topmost row.
     for(int i,j=height;j>0;j--){
       for (i = 0; i < width; i++){
          if(px[i][j-1]){
             codeF_i = i;
             codeF_j = j-1;
             // Pushing both loop variables past their limits ends both loops at the first hit.
             j = 0; i = width; //pour finir ?
          }
       }
     }
     int i = codeF_i;
     int j = codeF_j;
// il faut recuperer la premiere position.
     codeL_i = codeF_i - 0.5;
     codeL_j = codeF_j + 0.5;

     // The trace has already taken one step down (direction 3) along the start pixel's low-i edge,
     // so lj starts one below the start corner.
     String code="3" ; //on commence par 3;
     int from = 3;
     double li = codeL_i;
     double lj = codeL_j-1.0;
     double d = 0.0;
     do {
      // Each case is the direction of the previous step. If the diagonal pixel ahead is set, the
      // trace turns toward it; otherwise, if the pixel straight ahead is set, it goes straight;
      // otherwise it turns round the current pixel. The object stays on one side of the trace, and
      // (i,j) is always the object pixel touching the current edge. Example: a lone pixel gives
      // "3012".
      switch (from) {
         case 0:
              if (px[i+1][j-1]) {
                 code = code+"3";
                 from = 3;
                 i = i+1;
                 j = j-1;
                 lj = lj-1.0;
              }else{
                 if (px[i+1][j]) {
                    code = code+"0";
                    from = 0;
                    i = i+1;
                    li = li+1.0;
                 } else {
                    code = code+"1";
                    from = 1;
                    lj = lj+1.0;
                 }
              }
         break;
         case 1:
              if (px[i+1][j+1]) {
                 code = code+"0";
                 from = 0;
                 i = i+1;
                 j = j+1;
                 li = li+1.0;
              }else{
                 if (px[i][j+1]) {
                    code = code+"1";
                    from = 1;
                    j = j+1;
                    lj = lj+1.0;
                 } else {
                    code = code+"2";
                    from = 2;
                    li = li-1.0;
                 }
              }
         break;
         case 2:
              if (px[i-1][j+1]) {
                 code = code+"1";
                 from = 1;
                 i = i-1;
                 j = j+1;
                 lj = lj+1.0;
              }else{
                 if (px[i-1][j]) {
                    code = code+"2";
                    from = 2;
                    i = i-1;
                    li = li-1.0;
                 } else {
                    code = code+"3";
                    from = 3;
                    lj = lj-1.0;
                 }
              }
         break;
         case 3:
              if (px[i-1][j-1]) {
                 code = code+"2";
                 from = 2;
                 i = i-1;
                 j = j-1;
                 li = li-1.0;
              }else{
                 if (px[i][j-1]) {
                    code = code+"3";
                    from = 3;
                    j = j-1;
                    lj = lj-1.0;
                 } else {
                    code = code+"0";
                    from = 0;
                    li = li+1.0;
                 }
              }
         break;
     }//switch
       // Corner coordinates differ from the start by whole numbers, so d is 0 or at least 1; the
       // loop stops exactly when the trace is back at the start corner.
       d = (li-codeL_i)*(li-codeL_i)+(lj-codeL_j)*(lj-codeL_j);
     } while (d > 0.5);
     // Subtracting 1 undoes the border offset and adding xmin/ymin restores the caller's
     // coordinates. With the list overloads, the start pixel is at padded index xmin-offset+1, so
     // codeF_i becomes its original x.
     codeF_i = xmin + codeF_i - 1;
     codeF_j = ymin + codeF_j - 1;
     codeL_i = codeF_i - 0.5;
     codeL_j = codeF_j + 0.5;
     return code;
  }

  /**
   * Works out the bounding box from the points themselves, so the list must not be empty; with an
   * empty list the MAX/MIN start values would give a meaningless width.
   */
  public String codeL(List<Point> pts) {
     int xmin=Integer.MAX_VALUE;
     int xmax=Integer.MIN_VALUE;
     int ymin=Integer.MAX_VALUE;
     int ymax=Integer.MIN_VALUE;
     for(int n=0;n<pts.size(); ++n) {
        Point pt = pts.get(n);
        int x = (int)pt.getX();
        int y = (int)pt.getY();
        if(x<xmin) xmin=x;
        if(x>xmax) xmax=x;
        if(y<ymin) ymin=y;
        if(y>ymax) ymax=y;
     }
     int width = xmax - xmin + 1;
     int height = ymax - ymin + 1;
     // Two extra columns and rows give the false border the tracer needs; each point is then
     // stored at offset +1.
     int W = width + 2;
     int H = height + 2;
     boolean[][] px = new boolean[W][H];
     for (int i=0;i<W;i++)
     for (int j=0;j<H;j++)
     px[i][j] = false;
     for(int n=0;n<pts.size(); ++n) {
        Point pt = pts.get(n);
        int x = (int)pt.getX() - xmin;
        int y = (int)pt.getY() - ymin;
        px[x+1][y+1] = true;
     }
     String code = codeL(px, xmin, ymin, W, H);
     return code;
  }

  /**
   * Uses the caller's box instead of computing one; every point must lie within xmin..xmin+width-1
   * and ymin..ymin+height-1, or the grid write goes out of range.
   */
  public String codeL(List<Point> pts, int xmin, int ymin, int width, int height) {
     String code="";
     int W = width + 2;
     int H = height + 2;
     boolean[][] px = new boolean[W][H];
     for (int i=0;i<W;i++)
     for (int j=0;j<H;j++)
     px[i][j] = false;
     for(int n=0;n<pts.size(); ++n) {
        Point pt = pts.get(n);
        int x = (int)pt.getX() - xmin;
        int y = (int)pt.getY() - ymin;
        px[x+1][y+1] = true;
     }
     code = codeL(px, xmin, ymin, W, H);
     return code;
  }

  /**
   * The mask goes straight to the tracer, so it must already have the false border.
   */
  public String codeF(boolean[][] mask, int xmin, int ymin, int width, int height){
     String codeL = codeL(mask, xmin, ymin, width, height);
     String codeF = codeLtocodeF(codeL);
     return codeF;
  }

  public String codeF(List<Point> pts){
     String codeL = codeL(pts);
     String codeF = codeLtocodeF(codeL);
     return codeF;
  }

  public String codeF(List<Point> pts, int xmin, int ymin, int width, int height){
     String codeL = codeL(pts, xmin, ymin, width, height);
     String codeF = codeLtocodeF(codeL);
     return codeF;
  }

  /**
   * Each getter returns the value stored by the last codeL or codeF call, or 0 before any call.
   */
  public double getPixelOriginX() {
     return codeF_i;
  }

  public double getPixelOriginY() {
     return codeF_j;
  }

  public double getLignelOriginX() {
     return codeL_i;
  }

  public double getLignelOriginY() {
     return codeL_j;
  }

  /**
   * Even codes are axis steps of length 1 and odd codes are diagonals of about √2, so "76" gives
   * 1.414213 + 1.0 = 2.414213.
   */
  public double getPerimeter(String freemancode) {

  double perimeter = 0.0;
  for(int n=0;n<freemancode.length() ;++n) {
     Character code = new Character(freemancode.charAt(n));
     if(  (code.equals('0')) || (code.equals('2')) || (code.equals('4')) || (code.equals('6'))){
        perimeter += 1.0;
     }else{
        perimeter += 1.414213;
     }
  }
  return perimeter;
  }

  /**
   * Each pair of consecutive crack steps gives at most one Freeman step: two equal steps give a
   * straight move, and some turns give a diagonal. Other pairs, such as "30" or "01", add nothing.
   * The last code is not paired with the first.
   */
  public String codeLtocodeF(String codeL) {
     String codeF = "";
     int lL = codeL.length()-1; //one entry per pair of consecutive codes
     for(int l=0;l<lL;++l) {
         String subcode = codeL.substring(l,l+2); //doesn't include upper bound
         // Example: "30332" gives the pairs 30, 03, 33 and 32, so the result is "765".
         if(subcode.equals("00")) codeF = codeF+"0";
         else if(subcode.equals("03")) codeF = codeF+"7";
         else if(subcode.equals("10")) codeF = codeF+"1";
         else if(subcode.equals("11")) codeF = codeF+"2";
         else if(subcode.equals("21")) codeF = codeF+"3";
         else if(subcode.equals("22")) codeF = codeF+"4";
         else if(subcode.equals("32")) codeF = codeF+"5";
         else if(subcode.equals("33")) codeF = codeF+"6";
     }
     return codeF;
  }

  /**
   * Runs the same trace inline on a fixed 10×10 shape. It prints the result and whether it matches
   * the expected crack code.
   */
  public String test_codeL() {
    String code = "";
    int width  = 10; //arbitrary width
    int height = 10; //arbitrary height
    boolean[][] bpx = new boolean[width][height];
    for (int i=0;i<width;i++) {
       for (int j=0;j<height;j++) {
            bpx[i][j] = false;
          }
    }
    //setting the boolean at true where pixel is included
             bpx[4][0]=bpx[5][0]=true;
       bpx[3][1]=bpx[4][1]=bpx[5][1]=true;
    bpx[2][2]=bpx[3][2]=bpx[4][2]=bpx[5][2]=bpx[6][2]=true;
    bpx[2][3]=bpx[6][3]=bpx[7][3]=true;
    bpx[0][4]=bpx[1][4]=bpx[6][4]=bpx[7][4]=bpx[8][4]=bpx[9][4]=true;
    bpx[0][5]=bpx[1][5]=bpx[7][5]=bpx[8][5]=bpx[9][5]=true;
    bpx[1][6]=bpx[2][6]=bpx[3][6]=bpx[8][6]=bpx[9][6]=true;
    bpx[2][7]=bpx[4][7]=bpx[5][7]=bpx[8][7]=true;
    bpx[4][8]=bpx[5][8]=true;
    bpx[3][9]=bpx[4][9]=bpx[5][9]=bpx[6][9]=true;

    //we need a border of at least 1 pixel around --> new size (10x10 -> 12x12)
    int W = width + 2;
    // The 12×12 grid puts the shape at +1 offset, matching what the list overloads build.
    int H = height + 2;
    boolean[][] px = new boolean[W][H];
    for (int i=0;i<W;i++)
      for (int j=0;j<H;j++)
        px[i][j] = false;

    //displacing the bpx to a +1 offset
    for (int i=0;i<width;i++) {
       for (int j=0;j<height;j++) {
          if(bpx[i][j]) {
            px[i+1][j+1] = true; //one pixel everythere offset
          }
       }
    }

//finds the first pixel in the object
//	  = pixel having the largest y coord., then the smallest x coord. in that row
     codeF_i = 0;
     codeF_j = 0;
     // Same start search as in codeL, using the padded sizes W and H.
     for(int i,j=H;j>0;j--){
       for (i = 0; i < W; i++){
          if(px[i][j-1]){
             codeF_i = i;
             codeF_j = j-1;
             j = 0; i = W; //pour finir ?
          }
       }
     }
     int i = codeF_i;
     int j = codeF_j;
// il faut recuperer la premiere position.
     codeL_i = codeF_i - 0.5;
     codeL_j = codeF_j + 0.5;

     code = code+"3" ; //on commence par 3;
     int from = 3;
     double li = codeL_i;
     double lj = codeL_j-1.0;
     double d = 0.0;
     do {
      switch (from) {
         case 0:
              if (px[i+1][j-1]) {
                 code = code+"3";
                 from = 3;
                 i = i+1;
                 j = j-1;
                 lj = lj-1.0;
              }else{
                 if (px[i+1][j]) {
                    code = code+"0";
                    from = 0;
                    i = i+1;
                    li = li+1.0;
                 } else {
                    code = code+"1";
                    from = 1;
                    lj = lj+1.0;
                 }
              }
         break;
         case 1:
              if (px[i+1][j+1]) {
                 code = code+"0";
                 from = 0;
                 i = i+1;
                 j = j+1;
                 li = li+1.0;
              }else{
                 if (px[i][j+1]) {
                    code = code+"1";
                    from = 1;
                    j = j+1;
                    lj = lj+1.0;
                 } else {
                    code = code+"2";
                    from = 2;
                    li = li-1.0;
                 }
              }
         break;
         case 2:
              if (px[i-1][j+1]) {
                 code = code+"1";
                 from = 1;
                 i = i-1;
                 j = j+1;
                 lj = lj+1.0;
              }else{
                 if (px[i-1][j]) {
                    code = code+"2";
                    from = 2;
                    i = i-1;
                    li = li-1.0;
                 } else {
                    code = code+"3";
                    from = 3;
                    lj = lj-1.0;
                 }
              }
         break;
         case 3:
              if (px[i-1][j-1]) {
                 code = code+"2";
                 from = 2;
                 i = i-1;
                 j = j-1;
                 li = li-1.0;
              }else{
                 if (px[i][j-1]) {
                    code = code+"3";
                    from = 3;
                    j = j-1;
                    lj = lj-1.0;
                 } else {
                    code = code+"0";
                    from = 0;
                    li = li+1.0;
                 }
              }
         break;
     }//switch
       d = (li-codeL_i)*(li-codeL_i)+(lj-codeL_j)*(lj-codeL_j);
     } while (d > 0.5);//end of do

        // Expected crack code for the fixed shape; only the printed check uses it.
        String acode = "3033212323233003303030011010100111212332323322212110010011"+
                       "012222";
    // Subtracting 1 undoes the +1 border offset, as xmin/ymin would be 0. The corner stays half a
    // pixel from the shifted start pixel.
    codeL_i = codeL_i - 1.0;
    codeL_j = codeL_j - 1.0;
    codeF_i = codeF_i - 1 ;
    codeF_j = codeF_j - 1 ;
    System.out.println("   test_codeL - orig "+codeL_i+" "+codeL_j);
    System.out.println("              - code "+code);
    System.out.println("              - ok ? "+code.equals(acode));

     return code;
  }

  /**
   * Depends on test_codeL having run first, because it reuses that trace and prints the start
   * pixel it stored. The Freeman result is checked against a fixed expected string.
   */
  public void test_codeF() {
    String codeL = test_codeL();
    String codeF = codeLtocodeF(codeL);

    String acode = "765355607677021110223655654433210102"+
                       "1444";
    System.out.println("   test_codeF - orig "+codeF_i+" "+codeF_j);
    System.out.println("              - code "+codeF);
    System.out.println("              - ok ? "+codeF.equals(acode));
  }
}
