/*
 * Keeps the last 24 rows of 24 levels in a ring buffer and tracks the minimum and maximum of the
 * newest row, while reads index rows relative to the next slot to be overwritten.
 */
package rhpa.SEMP;

public class CalculateGhost {
	int mindb=10;
	int maxdb=1;
	
	short db[][]=null;
	int nowdeps=0;
	
	public CalculateGhost(){
		db=new short[24][24];
		
	}

	public void setfrequency(short recdb[]){
		int i;
		for(i=0;i<24;i++){
			db[nowdeps][i]=recdb[i];
		}
		mindb=db[nowdeps][0];
		maxdb=db[nowdeps][0];
		for(i=0;i<24;i++){
			if(mindb>db[nowdeps][i])
				mindb=db[nowdeps][i];
			if(maxdb<db[nowdeps][i])
				maxdb=db[nowdeps][i];
		}
		nowdeps++;
		if(nowdeps==24)
			nowdeps=0;
	
		
	}
	public int getMaxdb(){
		if(maxdb==0)
			maxdb=1;
		return maxdb;
	}
	public int getSeldb(int sd){
		return db[nowdeps][sd];
	}
	public int getSeldepsdb(int cdeps,int sd){
		// cdeps must be 0 to 23, because one wrap only covers sums up to 47.
		int wontdeps=cdeps+nowdeps;
		if((wontdeps)>=24){
			wontdeps-=24;
		}
		return db[wontdeps][sd];
	}
}
