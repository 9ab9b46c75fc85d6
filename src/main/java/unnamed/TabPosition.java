/*
 * TabItem.measure appends one per new line, adding its height to the previous offsetY.
 */
package unnamed;

public class TabPosition  {
	
	public float offsetY = 0.0F;
	public float height = 0.0F;
	
	//TabItem 所在行的纵向偏移和行高
	
	@Override
	public String toString(){
		return "offsetY : "+this.offsetY+" height : "+this.height;
	}

}
